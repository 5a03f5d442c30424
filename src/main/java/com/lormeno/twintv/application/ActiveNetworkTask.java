package com.lormeno.twintv.application;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * This class retrieves the active network, and is called by the
 * {@link NetworkStateReceiver}.
 */
final class ActiveNetworkTask extends BackgroundTask
{
  /**
   * The task that created this task.
   */
  private final NetworkStateReceiver receiver;

  /**
   * Constructor.
   * 
   * @param receiver
   *          the task that created this task.
   */
  ActiveNetworkTask(NetworkStateReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    // getActiveNetworkInfo returns null when no network is active; that null is passed on to
    // onNetworkChanged as is.
    ConnectivityManager cm = (ConnectivityManager) this.receiver.player.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.receiver.player.onNetworkChanged(cm.getActiveNetworkInfo());
    return null;
  }
}
