package com.drataza.lvmediaplayer;

import android.os.Message;

final class LVMediaPlayer$PlaybackCheckThread
  extends Thread {

  final LVMediaPlayer player;

  private LVMediaPlayer$PlaybackCheckThread(LVMediaPlayer player){
    this.player = player;
  }

  LVMediaPlayer$PlaybackCheckThread(LVMediaPlayer player, byte unused){
    this(player);
  }

  /**
   * applyServiceDegradation is evaluated on this thread, not on the handler's looper. With a null
   * eventHandler nothing is posted.
   */
  @Override
        public final void run(){
    if (LVMediaPlayer.applyServiceDegradation(player) && (player.eventHandler != null)) {
      Message msg = player.eventHandler.obtainMessage(11001);
      player.eventHandler.sendMessage(msg);
    }

  }

}
