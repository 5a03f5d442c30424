package com.lormeno.twintv.application;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.ui.display.DisplayUtils;

/**
 * This class responds to changes of the system UI visibility. When the system
 * bars are shown, a tap in the middle of the screen is simulated.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
  /**
   * The player that receives the simulated tap.
   */
  private final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player.
   */
  SystemUiVisibilityListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility)
  {
    long currentTime = System.currentTimeMillis();
    // Callbacks less than 100 ms after the last handled one are ignored; at 1000 ms and then 1050
    // ms, the second is dropped.
    if (currentTime - this.player.bufferedTime > 100)
    {
      this.player.bufferedTime = currentTime;

      // Bars that come back with controls already shown come from the player's own show: no tap,
      // which would hide the controls again.
      if (visibility == View.VISIBLE && this.player.titleBar.getVisibility() != View.VISIBLE)
      {
        // A down/up pair at the screen centre goes through the player's own touch handling, like a
        // tap; each event is recycled after dispatch.
        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, DisplayUtils.getScreenWidth() / 2.0F,
            DisplayUtils.getScreenHeight() / 2.0F, 0);
        this.player.dispatchTouchEvent(downEvent);
        downEvent.recycle();
        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 20, MotionEvent.ACTION_UP, DisplayUtils.getScreenWidth() / 2.0F, DisplayUtils.getScreenHeight() / 2.0F, 0);
        this.player.dispatchTouchEvent(upEvent);
        upEvent.recycle();
      }
      else
        if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        {
          // Reached only when the visibility equals exactly the hide-navigation flag with no other
          // flag set.
          this.player.pageLayout.removeCallbacks(this.player.doubleTapRunnable);
        }
    }
  }
}
