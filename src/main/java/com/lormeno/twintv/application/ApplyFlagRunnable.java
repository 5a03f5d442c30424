package com.lormeno.twintv.application;

/**
 * This runnable passes a flag to the subtitle update of the player.
 */
final class ApplyFlagRunnable implements Runnable
{
  /**
   * The flag to pass to the player.
   */
  private boolean flag;

  /**
   * The player for which to set the subtitle.
   */
  private Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to set the subtitle.
   * @param flag
   *          the flag to apply.
   */
  ApplyFlagRunnable(Player player, boolean flag)
  {
    this.player = player;
    this.flag = flag;
  }

  @Override
  public void run()
  {
    // The flag is fixed at construction, so every run passes the same value.
    this.player.updateSubtitle(this.flag);
  }
}
