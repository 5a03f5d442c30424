package com.lormeno.twintv.application;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * This runnable shows the information dialog.
 */
final class ShowInfoDialogTask implements Runnable
{
  /**
   * The player for which to show the dialog.
   */
  private final Player player;

  /**
   * The channel id used to look up the payload.
   */
  private final int channelId;

  /**
   * The index used to look up the payload.
   */
  private final int index;

  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to show the dialog.
   * @param channelId
   *          the channel id used to look up the payload.
   * @param index
   *          the index used to look up the payload.
   */
  ShowInfoDialogTask(Player player, int channelId, int index)
  {
    this.player = player;
    this.channelId = channelId;
    this.index = index;
  }

  @Override
  public void run()
  {
    // The payload is looked up when the task runs, not at construction, and must be non-null for
    // the next line.
    Payload payload = Player.getPayload(this.channelId, this.index);
    DialogWrapper dialog = new DialogWrapper(AppHelper.getActivity(), payload.getMessage(), payload.getTitle(), Payload.getButtons(), true);
    // The buttons come from the static Payload.getButtons, not from this payload, and enable the
    // link button only when non-null.
    dialog.showDialog(true, Payload.getButtons() != null);
  }
}
