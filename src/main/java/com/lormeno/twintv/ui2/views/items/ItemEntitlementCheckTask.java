/*
 * Asks the first licensing handler, off the UI thread, whether an item is entitled, and on
 * completion shows the bought icon in the item view's icon container.
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.drawable.Drawable;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that checks the entitlement of an item and shows the bought icon when it is entitled.
 */
final class ItemEntitlementCheckTask
  extends BackgroundTask
{

  ItemEntitlementCheckTask(ItemView iv, ContentItem2 it)
  {
    itemView = iv;
    item = it;
  }

  @Override
  protected final Object doInBackground(Object... arg)
  {
    // The returned EntitlementResult is cast back in onPostExecute.
    return HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    EntitlementResult er = (EntitlementResult)result;
    // Geo-blocked items also get the bought icon; any other result leaves the icons unchanged.
    if (er == EntitlementResult.ok || er == EntitlementResult.geoBlocked)
    {
      List<Drawable> icons2 = new ArrayList<Drawable>();
      icons2.add(AppHelper.getAppContext().getResources().getDrawable(R.drawable.icon_info_video_bought));
      itemView.showIcons(itemView.iconContainer, icons2);
    }
  }

  final ItemView itemView;
  final ContentItem2 item;
}
