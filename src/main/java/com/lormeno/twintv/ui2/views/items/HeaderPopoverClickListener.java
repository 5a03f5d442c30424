package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.dialogs.ItemActionHelper;

/**
 * Click listener that shows the header popover next to the clicked view.
 */
final class HeaderPopoverClickListener
  implements View.OnClickListener
{

  /**
   * Initializes a new instance of HeaderPopoverClickListener.
   * 
   * @param hv
   *          The parent header view instance.
   */
  HeaderPopoverClickListener(HeaderView hv)
  {
    headerView = hv;
  }

  /**
   * Positions the popover next to the clicked view and shows it.
   * 
   * @param v
   *          The view that was clicked.
   * 
   */
  @Override
  public final void onClick(View v)
  {
    ItemActionHelper ah = headerView.actionController;
    Rect location = new Rect();
    // Screen coordinates of the visible part of the clicked view; the popover window is placed
    // relative to them.
    v.getGlobalVisibleRect(location);
    WindowManager.LayoutParams lp = ((WindowManager.LayoutParams) ah.getWindow().getAttributes());
    lp.gravity = Gravity.TOP | RtlHelper.getStartGravity();
    // In RTL the start edge is the right one, so x counts from the right screen edge: width 1080
    // and left 800 give 280, which aligns the popover with the view's left side.
    lp.x = RtlHelper.isRtl() ? DisplayUtils.getScreenWidth() - location.left : location.right;
    lp.y = location.top;
    // Changes to the attributes take effect only once written back.
    ah.getWindow().setAttributes(lp);
    ah.findViewById(R.id.d_popover_list).requestFocus();
          
    if (!DisplayUtils.isXLargeScreen())
    {
      // Below extra-large screens the popover spans the full width.
      ah.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
    ah.show();
  }

  /**
   * Reference to the parent header view instance.
   */
  final HeaderView headerView;
}
