package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Implements the on global layout listener for the free disk space view.
 */
final class FreeDiskSpaceLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{

  /**
   * Initializes a new instance of FreeDiskSpaceLayoutListener.
   * 
   * @param hv
   *          Reference to the free disk space header view.
   */
  FreeDiskSpaceLayoutListener(FreeDiskSpaceHeaderView hv)
  {
    headerView = hv;
  }
  
  /**
   * Handles the on global layout event.
   */
  @Override
  public final void onGlobalLayout()
  {
    // Text bounds in its parent's coordinates; dispatchDraw uses them to place the bar.
    headerView.quotaBounds = new Rect(headerView.quotaText.getLeft(), headerView.quotaText.getTop(),
        headerView.quotaText.getRight(), headerView.quotaText.getBottom());
    headerView.invalidate();
    ViewTreeObserver vto = headerView.quotaText.getViewTreeObserver();
    // The listener removes itself so this runs once; below Jelly Bean only the older method name
    // exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      vto.removeOnGlobalLayoutListener(this);
    }
    else
    {
      vto.removeGlobalOnLayoutListener(this);
    }

    final int freeDiskSpace = headerView.diskSpaceSource.getFreeDiskSpace();
    if (headerView.quotaText != null)
    {
      // A negative value shows no text.
      if (freeDiskSpace >= 0)
      {
        headerView.quotaText.setText(freeDiskSpace + "%");
      }
      else
      {
        headerView.quotaText.setText("");
      }
    }
    headerView.invalidate();
  }

  /**
   * Reference to the free disk space header view.
   */
  final FreeDiskSpaceHeaderView headerView;
}
