package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.ValueListener;

/**
 * This class updates the volume of the player.
 */
final class VolumeChangeListener implements ValueListener
{

  /**
   * The parent player.
   */
  private Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the parent player.
   */
  VolumeChangeListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onValueChanged()
  {
    // The seek bar value is divided by 100 before it reaches setSystemVolume.
    this.player.setSystemVolume(this.player.volumeSeekBar.getProgress() / 100);
    // Each change restarts the 10 s hide timer, so the overlay stays up while the bar is being
    // moved.
    this.player.pageLayout.removeCallbacks(this.player.hideOverlayRunnable);
    this.player.pageLayout.postDelayed(this.player.hideOverlayRunnable, 10000);
  }


}
