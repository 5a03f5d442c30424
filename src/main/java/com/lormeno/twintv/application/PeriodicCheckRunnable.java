package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * This runnable executes periodically, rechecks the rights of the user when
 * the item changes or a minute has passed, and saves the playback position
 * every five minutes.
 */
final class PeriodicCheckRunnable implements Runnable
{
  /**
   * The player for which to perform the periodic checks.
   */
  private final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to perform the periodic checks.
   */
  PeriodicCheckRunnable(Player player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    // The rights check and the position save only run while seeking is set.
    if (this.player.seeking)
    {
      ContentItem2 oldItem = this.player.getCurrentItem();
      long newTime = System.currentTimeMillis();
      // Rights are rechecked when the item's uiid changes or 60000 ms have passed; lastItem must
      // be non-null here.
      if (!oldItem.getUiid().equals(this.player.lastItem.getUiid()) || newTime > this.player.touchStartTime + 60000)
      {
        this.player.state = PlayerState.rightsCheck;
        this.player.updateBackLayout();
        this.player.touchStartTime = newTime;
        this.player.lastItem = oldItem;
      }

      // 5 * 60 * 1000 = 300000 ms, so the position is saved at most once every five minutes.
      if (newTime > this.player.lastUpdateTime + 5 * 60 * 1000)
      {
        this.player.lastUpdateTime = newTime;
        this.player.savePlaybackPosition();
      }
    }
    // Runs on every pass regardless of seeking, except while paused in the background.
    if (!this.player.pausedInBackground)
    {
      this.player.checkParentalRating();
    }
  }
}
