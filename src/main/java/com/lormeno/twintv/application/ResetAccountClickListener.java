package com.lormeno.twintv.application;

import android.view.View;

/**
 * This listener resets the account when it is clicked.
 */
final class ResetAccountClickListener implements View.OnClickListener
{
  /**
   * The player in which this link is shown.
   */
  final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player in which the link is shown.
   */
  ResetAccountClickListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View v)
  {
    // The reset runs in the background; ResetAccountTask does not read the string argument.
    new ResetAccountTask(this).start(new String[] { "" });
  }
}
