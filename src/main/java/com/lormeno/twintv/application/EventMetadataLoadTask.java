package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * This class loads the metadata of the shown item, and is called by the
 * {@link VisibilityUpdater}.
 */
final class EventMetadataLoadTask extends BackgroundTask
{
  /**
   * The task that created this task.
   */
  private VisibilityUpdater task;

  /**
   * Constructor.
   * 
   * @param task
   *          the task that created this task.
   */
  EventMetadataLoadTask(VisibilityUpdater task)
  {
    this.task = task;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    // Expects a ContentItem2 array with at least one item; only the first is read.
    ContentItem2 item = ((ContentItem2[]) params)[0];
    // Metadata is loaded only for ContentItem2 instances that are not Events; any other item is
    // passed through unchanged.
    if (item instanceof ContentItem2 && !(item instanceof Event))
    {
      ((ContentItem2) item).loadDetails();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Object result)
  {
    // Texts and bitrate are refreshed whether or not metadata was loaded.
    this.task.player.updateInfoTexts();
    this.task.player.setBitrateDisplay(this.task.player.bitrate);
    // The result is always null here, so null is what reaches the super call.
    super.onPostExecute((String) result);
  }
}
