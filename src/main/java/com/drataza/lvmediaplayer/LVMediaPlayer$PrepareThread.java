/*
 * Waits on this thread for player.waitForSurfaceTexture. When that returns true and an event
 * handler exists, it posts message 11002 so the handler attaches the view and starts async
 * preparation.
 */
package com.drataza.lvmediaplayer;

import android.os.Message;

final class LVMediaPlayer$PrepareThread
  extends Thread {

  final LVMediaPlayer player;

  private LVMediaPlayer$PrepareThread(LVMediaPlayer player){
    this.player = player;
  }

  LVMediaPlayer$PrepareThread(LVMediaPlayer player, byte unused){
    this(player);
  }

  @Override
        public final void run() {
    boolean isVideoPrepared = player.waitForSurfaceTexture();

    // perform prepare or not
    if (isVideoPrepared) {

      if (player.eventHandler != null) {
        Message msg = player.eventHandler.obtainMessage(11002);
        player.eventHandler.sendMessage(msg);
      }
    }
  }

}
