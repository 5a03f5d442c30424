package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.d3.R;

/**
 * This class hides the 'back to live' functionality.
 */
final class HideBackToLiveRunnable implements Runnable
{
  /**
   * The task that created this task.
   */
  private BackToLiveTimerTask task;

  /**
   * Constructor.
   * 
   * @param task
   *          the task that created this task.
   */
  HideBackToLiveRunnable(BackToLiveTimerTask task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    // The view may be absent from the current layout, and then nothing happens; GONE also frees
    // its space.
    if (this.task.player.findViewById(R.id.page_backToLive) != null)
    {
      this.task.player.findViewById(R.id.page_backToLive).setVisibility(View.GONE);
    }
  }
}
