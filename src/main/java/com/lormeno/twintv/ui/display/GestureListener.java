package com.lormeno.twintv.ui.display;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for vertically scrolling containers: a scroll is claimed only when it is more
 * vertical than horizontal, so horizontal swipes reach the children.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener
{

  /**
   * @return True if the scroll step is more vertical than horizontal.
   */
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return Math.abs(distanceY) > Math.abs(distanceX);
  }
}
