package com.lormeno.twintv.application;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;

/**
 * This listener opens the action link of the system message in an external
 * activity.
 */
final class ActionLinkClickListener implements View.OnClickListener
{
  /**
   * The player in which this link is shown.
   */
  private Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player in which the link is shown.
   */
  ActionLinkClickListener(Player player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View v)
  {
    // The link is read from the preferences at click time, so the value stored most recently is
    // used.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.getString("SystemMessage.UiControl.action", "")));
    // The viewer is opened in its own task, separate from the application's back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    AppHelper.getActivity().startActivity(intent);
  }
}
