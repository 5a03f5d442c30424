package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Background task that loads the item details when needed and then refreshes the item view.
 */
final class ItemUpdateTask
  extends BackgroundTask
{

  /**
   * Initializes a new instance of ItemUpdateTask.
   * 
   * @param iv
   *          The parent item view instance.
   * @param ind
   *          The image type for which to update the item.
   * @param it
   *          The item to update.
   */
  ItemUpdateTask(ItemView iv, int ind, ContentItem2 it)
  {
    itemView = iv;
    itemType = ind;
    item = it;
  }

  /**
   * Loads the item details in a background task, if required for the image type.
   * 
   * @param arg
   *          Variable number of arguments for the background execution task.
   * 
   * @return Always null.
   */
  @Override
  protected final Object doInBackground(Object... arg)
  {
    // Details are loaded only for the DETAILS image type and only for ContentItem2 items; any
    // other item goes straight to the refresh.
    if (itemType == ImageType.DETAILS && item instanceof ContentItem2)
    {
      ((ContentItem2) item).loadDetails();
    }
    
    return null;
  }

  /**
   * Refreshes the item view after the background task.
   * 
   * @param result
   *          The result of the background execution; always null.
   */
  @Override
  protected final void onPostExecute(Object result)
  {
    // Runs after doInBackground, so the title, click setup and icons see any details that were
    // loaded.
    itemView.refreshTitle();
    itemView.setupClick();
    ItemView.startAssetTask(itemView, item);
  }

  /**
   * Reference to the parent item view instance.
   */
  final ItemView itemView;

  /**
   * The image type for which to update the item.
   */
  final int itemType;

  /**
   * The item to update.
   */
  final ContentItem2 item;
}
