package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * This class restarts the timers that hide the controls in the player when a
 * dialog is dismissed.
 */
final class ControlsDismissListener implements DialogInterface.OnDismissListener
{
  /**
   * The instance of the player that is currently used.
   */
  private Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player to use
   */
  ControlsDismissListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // The info hides 5 s after the dialog closes and the overlay after 10 s; earlier posts are not
    // removed here first.
    this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000); // Restart hide timer
    this.player.pageLayout.postDelayed(this.player.hideOverlayRunnable, 10000); // Restart hide timer
  }
}
