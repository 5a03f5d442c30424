package com.lormeno.twintv.ui2.views.items;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Implements the gesture detector for the catalog view instance.
 */
final class VListCatalogGestureListener
  extends GestureDetector.SimpleOnGestureListener
{

  /**
   * Initializes a new instance of VListCatalogGestureListener.
   * 
   * @param cv
   *          Parent catalog view instance.
   */
  VListCatalogGestureListener(VListCatalogView cv)
  {
    catalogView = cv;
  }

  /**
   * Handles a scroll gesture.
   * 
   * @param e1
   *          The first down motion event that started the scrolling.
   * @param e2
   *          The move motion event that triggered the current onScroll.
   * @param distanceX
   *          The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the
   *          distance between e1 and e2.
   * @param distanceY
   *          The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the
   *          distance between e1 and e2.
   * @return True if the scroll is more vertical than horizontal.
   */
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    // Compares the step since the last call, not the whole gesture: dx 3, dy 10 returns true;
    // equal distances return false.
    return Math.abs(distanceY) > Math.abs(distanceX);
  }

  final VListCatalogView catalogView;
}
