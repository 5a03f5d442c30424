package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.ValueListener;

/**
 * This class seeks the player to the position of the playback seek bar.
 */
final class BrightnessChangeListener implements ValueListener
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
  BrightnessChangeListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onValueChanged()
  {
    // The bar value is taken in ten-thousandths of the content; 2500 seeks to 0.25.
    float position = (float) (this.player.playbackSeekBar.getProgress() / 10000.0);
    this.player.seekToFraction(position);
    // The rating is checked again for the new position, and the info hide timer restarts at 5 s.
    this.player.checkParentalRating();
    this.player.pageLayout.removeCallbacks(this.player.hideInfoRunnable);
    this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000);
  }


}
