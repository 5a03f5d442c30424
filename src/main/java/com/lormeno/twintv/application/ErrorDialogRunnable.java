package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * This runnable shows an error dialog in the player.
 */
final class ErrorDialogRunnable implements Runnable
{
  /**
   * The player for which to show the dialog.
   */
  private final Player player;

  /**
   * The message to show in the dialog.
   */
  private final String message;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to show the dialog
   * @param message
   *          the message to show in the dialog
   */
  ErrorDialogRunnable(Player player, String message)
  {
    this.player = player;
    this.message = message;
  }

  public void run()
  {
    // Skipped while the activity is finishing, when a dialog window can no longer be attached to
    // it.
    if (!this.player.isFinishing())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.player);
      builder.setMessage(this.message);
      // Back press and outside touches do not close the dialog; only the OK button does.
      builder.setCancelable(false);
      builder.setPositiveButton(Application.getString(TextKey.genOk), new DismissOnClickListener(this));
      // The previous dialog is dismissed before being replaced, so at most one cachedItem dialog
      // stays open.
      if (this.player.cachedItem != null)
      {
        this.player.cachedItem.dismiss();
      }
      this.player.cachedItem = new DialogWrapper(builder.create());
      this.player.cachedItem.setTitle(Application.getString(TextKey.genWarning));
      this.player.cachedItem.setDefaultIcon();
      this.player.cachedItem.show(true);
    }
  }
}
