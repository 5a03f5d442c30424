package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * This listener does nothing on a click; the dialog button closes the dialog
 * by itself.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener
{
  /**
   * The task that created this listener.
   */
  private ErrorDialogRunnable task;

  /**
   * Constructor
   * 
   * @param task
   *          the task that created this listener.
   */
  DismissOnClickListener(ErrorDialogRunnable task)
  {
    this.task = task;
  }

  /**
   * Left empty: the positive button of an AlertDialog closes the dialog on its own.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
