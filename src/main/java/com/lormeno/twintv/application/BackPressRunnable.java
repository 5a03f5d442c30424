package com.lormeno.twintv.application;

/**
 * This runnable performs a back press on the player, switching the navigation
 * around it.
 */
final class BackPressRunnable implements Runnable
{
  /**
   * The player on which to perform the back press.
   */
  private Player player;
  
  /**
   * Constructor.
   * 
   * @param player
   *          the player on which to perform the back press
   */
  BackPressRunnable(Player player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    // During the back press navigation is the opposite of the live state; afterwards it is set to
    // match the live state.
    this.player.setExitWarningEnabled(!this.player.playbackSource.getFlag());
    this.player.onBackPressed();
    this.player.setExitWarningEnabled(this.player.playbackSource.getFlag());

  }
}
