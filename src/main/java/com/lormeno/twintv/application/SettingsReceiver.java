package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class listens for events coming from the settings activity.
 */
final class SettingsReceiver extends BroadcastReceiver
{
  /**
   * The settings activity that needs to be informed.
   */
  private final AbstractSettingsActivity activity;

  /**
   * Constructor.
   * 
   * @param activity
   *          the activity that needs to be informed.
   */
  SettingsReceiver(AbstractSettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The intent must carry a type; a type equal to dataUri finishes the activity, and any other
    // type refreshes the back button and menu.
    if (intent.getType().equals(AbstractSettingsActivity.dataUri))
    {
      this.activity.finish();
    }
    else
    {
      this.activity.updateBackButton();
      this.activity.updateMenuVisibility();
    }
  }
}
