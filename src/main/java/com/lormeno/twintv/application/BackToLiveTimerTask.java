package com.lormeno.twintv.application;

import java.util.TimerTask;

/**
 * This class is responsible for hiding the 'back to live' feature some time
 * after it's been shown.
 */
final class BackToLiveTimerTask extends TimerTask
{
  /**
   * The player for which to hide the 'back to live' feature.
   */
  final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to hide the 'back to live' feature.
   */
  BackToLiveTimerTask(Player player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    // TimerTask runs on the Timer's thread, and views may only be changed on the UI thread.
    this.player.runOnUiThread(new HideBackToLiveRunnable(this));
  }
}
