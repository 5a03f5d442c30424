package com.lormeno.twintv.application;

/**
 * This runnable updates the info texts of the player.
 */
final class RefreshRunnable2 implements Runnable
{
  /**
   * The player for which to perform the updates.
   */
  private final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to perform the updates.
   */
  RefreshRunnable2(Player player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    // Holds no state of its own, so one instance can be posted again and again.
    this.player.updateInfoTexts();
  }
}
