/*
 * Routes the player's broadcasts by action, testing each intent against all four action strings in
 * turn. A connectivity change is passed to ignoreConnectivityChange while the player's
 * needsRefresh is set; otherwise it starts an ActiveNetworkTask, which looks up the active
 * network. A media-button intent carrying a volume-down or volume-up key refreshes the player's
 * volume display. Wi-Fi state and network-state intents only read their extras.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

/**
 * This class receives any events concerning network communication, and will
 * update the player according to the kind of receiving it did.
 */
final class NetworkStateReceiver extends BroadcastReceiver
{
  /**
   * The player for which we notify events.
   */
  final Player player;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which we notify events.
   */
  NetworkStateReceiver(Player player)
  {
    this.player = player;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    new StringBuilder("Player.received ").append(intent).append("; action=").append(intent.getAction());

    if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
    {
      int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
      int extraPreviousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
    }

    if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    {
      NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
    }

    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      new StringBuilder("getCurrentLoca: Player.received3: doNotListenenForThisCall: ").append(this.player.needsRefresh);
      if (this.player.needsRefresh)
      {
        this.player.ignoreConnectivityChange();
      }
      else
      {
        // The lookup runs off the UI thread, and the task passes the active network info to the
        // player's onNetworkChanged.
        new ActiveNetworkTask(this).start(new String[0]);
      }
    }

    if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
    {
      KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

      // Both volume keys lead to the same refresh, so the display follows the volume in either
      // direction.
      if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
      {
        this.player.updateVolumeDisplay();
      }
      if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
      {
        this.player.updateVolumeDisplay();
      }
    }
  }
}
