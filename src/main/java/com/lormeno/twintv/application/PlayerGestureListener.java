/*
 * Turns touch gestures on the player into control changes, working only on the shared Player's
 * fields and runnables. A confirmed single tap hides the info and overlay at once when the title
 * bar is showing. Otherwise it shows the controls and schedules the info to hide after 5000 ms. A
 * double tap toggles the scale. A fast, mostly vertical fling stops playback and runs an
 * OpenPlayer action on a pager set to the neighbouring channel.
 */
package com.lormeno.twintv.application;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

/**
 * This class handles the gestures on the player: a single tap toggles the
 * controls, a double tap toggles the scale and a vertical fling switches to the
 * next or previous channel.
 */
final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener
{
  /**
   * The player to listen for.
   */
  private Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player to listen for.
   */
  PlayerGestureListener(Player player)
  {
    super();
    this.player = player;
  }

  /**
   * Listener for single-tap confirmed
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e)
  {
    long currentTime = System.currentTimeMillis();

    View titleBar = this.player.titleBar;
    // A missing title bar counts as hidden, so the tap then shows the controls.
    boolean visible = (titleBar != null) && (titleBar.getVisibility() == View.VISIBLE);
    if (visible)
    {
      // Each runnable's pending callbacks are removed before it is posted again, so repeated taps
      // leave at most one copy of it queued.
      this.player.pageLayout.removeCallbacks(this.player.hideInfoRunnable);
      this.player.pageLayout.post(this.player.hideInfoRunnable);
      this.player.pageLayout.removeCallbacks(this.player.hideOverlayRunnable);
      this.player.pageLayout.post(this.player.hideOverlayRunnable);
    }
    else
    {
      this.player.pageLayout.removeCallbacks(this.player.showControlsRunnable);
      this.player.pageLayout.post(this.player.showControlsRunnable);
      this.player.pageLayout.removeCallbacks(this.player.hideInfoRunnable);
      this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000);
    }

    return true;
  }

  /**
   * Listener for double tap
   */
  @Override
  public boolean onDoubleTap(MotionEvent e)
  {
    this.player.toggleScale();
    // While the title bar is invisible, every double tap pushes doubleTapRunnable back to 2000 ms
    // after the latest tap.
    if (this.player.titleBar.getVisibility() == View.INVISIBLE)
    {
      this.player.pageLayout.removeCallbacks(this.player.doubleTapRunnable);
      this.player.pageLayout.postDelayed(this.player.doubleTapRunnable, 2000);
    }
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e)
  {
    // Claiming the down event lets the detector report the whole touch as handled.
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    boolean horizontal_gesture = false;

    // Flings are ignored when hasExtraContent is false, before any catalog is loaded.
    if (!this.player.hasExtraContent)
    {
      return horizontal_gesture;
    }

    // Only flings with more vertical than horizontal travel count, e.g. dx 40 and dy 200 passes;
    // the vertical speed must also exceed 500 pixels per second.
    if (((int) Math.abs(e1.getX() - e2.getX())) < ((int) Math.abs(e1.getY() - e2.getY())))
    {
      // A positive e1 minus e2 in Y means the finger moved up, e.g. 800 to 300 gives 500.
      if ((e1.getY() - e2.getY() > 0) && Math.abs(velocityY) > 500f)
      {
        // Swipe upwards: next channel
        if ((this.player.getCurrentChannelIndex() + 1) > (this.player.playbackSource.getCatalog().loadItems().size() - 1))
        {
          // On the last channel, index + 1 reaches the item count, e.g. index 5 of 6 items gives 6
          // > 5, so the swipe does nothing.
          return horizontal_gesture;
        }
        horizontal_gesture = true;
        this.player.stopPlayback(true);
        Action action = new Action("OpenPlayer", null, KeyAction.OPENITEM, true);
        action.setScreen(this.player.playbackSource.getScreen());
        // The catalog is passed to the pager only when its first item is a Channel; otherwise the
        // fallback catalog is used, while the position is still computed from the catalog's size.
        Catalog catalog = this.player.playbackSource.getCatalog().loadItems().get(0) instanceof Channel ? this.player.playbackSource.getCatalog() : this.player.playbackSource.getFallbackCatalog();
        AppContext epgPager = new AppContext(this.player.playbackSource.getScreen(), catalog);
        // Moves one step forward, with min as a bound on the catalog size, e.g. index 3 of 6 items
        // opens index 4.
        epgPager.setPosition(Math.min(this.player.playbackSource.getCatalog().loadItems().size() - 1, this.player.getCurrentChannelIndex() + 1));
        action.executeWithFlag(epgPager, new ActionEvent(EventCategory.ui, "PlayBackBar"), null, this.player.playbackSource.getFlag());
      }
      else
        if ((e2.getY() - e1.getY() > 0) && Math.abs(velocityY) > 500f)
        {

          // Swipe downwards: previous channel

          if ((this.player.getCurrentChannelIndex() - 1) < 0)
          {
            // At index 0 there is no previous channel, so playback keeps running.
            return horizontal_gesture;
          }
          horizontal_gesture = true;
          this.player.stopPlayback(true);
          Action action = new Action("OpenPlayer", null, KeyAction.OPENITEM, true);
          action.setScreen(this.player.playbackSource.getScreen());
          Catalog catalog = this.player.playbackSource.getCatalog().loadItems().get(0) instanceof Channel ? this.player.playbackSource.getCatalog() : this.player.playbackSource.getFallbackCatalog();
          AppContext epgPager = new AppContext(this.player.playbackSource.getScreen(), catalog);
          epgPager.setPosition(Math.max(0, this.player.getCurrentChannelIndex() - 1));
          action.executeWithFlag(epgPager, new ActionEvent(EventCategory.ui, "PlayBackBar"), null, this.player.playbackSource.getFlag());
        }
    }

    // True only when a channel switch was started.
    return horizontal_gesture;
  }

}
