/*
 * Resets the account off the UI thread through the first household handler. On success it sets the
 * Splash flags for a logged-out state with guest login disabled, sends the open and destroyed
 * broadcasts and starts Splash from the player's application context. A HandlerException is
 * printed, posted to the UI and turned into null, which skips the restart.
 */
package com.lormeno.twintv.application;

import android.content.Intent;

import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * This task resets the account and restarts the application from the splash
 * screen.
 */
final class ResetAccountTask extends BackgroundTask
{
  private ResetAccountClickListener listener;

  ResetAccountTask(ResetAccountClickListener resetAccountClickListener)
  {
    this.listener = resetAccountClickListener;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return resetAccount2();
  }

  @Override
  protected void onPostExecute(Object result)
  {
    // A non-null result marks success; null means the reset failed and was already reported.
    if ((String) result != null)
    {
      Intent intent;

      // The static Splash flags are set before the activity starts, so they are in place when it
      // opens.
      Splash.loggedOut = true;
      Splash.guestLoginDisabled = true;
      intent = new Intent(this.listener.player.getApplicationContext(), Splash.class);
      TwinTVBaseActivity.sendOpenBroadcast(this.listener.player.getApplicationContext());
      AbstractSettingsActivity.sendDestroyedBroadcast(this.listener.player.getApplicationContext());
      
      this.listener.player.startActivity(intent);
    }
  }


  private static String resetAccount2()
  {
    try
    {
      // Only the first registered household handler performs the reset.
      HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();

      return "";
    }
    catch(HandlerException he)
    {
      he.printStackTrace();
      TwinTVBaseActivity.postResultToUi(he);
      return null;
    }
  }
}
