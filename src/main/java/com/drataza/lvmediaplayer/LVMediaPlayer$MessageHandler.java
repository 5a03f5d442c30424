/*
 * Handles player events on the looper passed in, switching on message.what. Each case first runs
 * the player's own hook and then the application listener, or the reverse for info. Three codes
 * form a chain. 11000 starts a PlaybackCheckThread, which posts 11001 when applyServiceDegradation
 * returns true. 11001 runs the step-2 preparation and starts a PrepareThread, which posts 11002
 * when the surface texture is ready. 11002 attaches the video view and calls _prepareAsync.
 * Prepared and error messages notify prepareLock, and 12001 notifies surfaceLock, so threads
 * waiting on those locks can continue.
 */
package com.drataza.lvmediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drataza.LVSurfaceView;

import java.lang.reflect.InvocationTargetException;

/*
* Message handler.
* Handles messages from callbacks and forwards them to the application.
* Also launches the playback check and video prepare threads.
*
* */
final class LVMediaPlayer$MessageHandler
  extends Handler {

  /**
   * Source of the listeners, locks, video view and reflected methods the cases use.
   */
  final LVMediaPlayer player;

  /**
   * Passed to every listener callback; its mNativeContext decides whether messages are handled at
   * all.
   */
  private LVMediaPlayer mediaPlayer;
  private String logTag="";

  /**
   * super(looper) makes handleMessage run on that looper's thread, not on the thread that sends
   * the message.
   */
  public LVMediaPlayer$MessageHandler(LVMediaPlayer player, LVMediaPlayer mp, Looper looper, String logTag2) {
    super(looper);
    this.player = player;
    mediaPlayer = mp;
    logTag=logTag2;
  }

  @Override
        public final void handleMessage(final Message message) {
    new StringBuilder("handleMessage ").append(message.what).append(", ").append(message.arg1).append(", ").append(message.arg2);

    // When the native context is 0, every message is dropped with this warning, including the
    // thread-launch codes, so the prepare chain stops there.
    if (mediaPlayer.mNativeContext == 0) {
      Log.w(logTag, "MediaPlayer went away with unhandled events");

    } else {
      switch (message.what) {
      case 0:
        break;
      case 1: // prepared
        // Session reporting starts before prepareLock is notified, so the report is live by the
        // time a waiting thread resumes.
        LVMediaPlayer.reportSessionStart(player);

        synchronized (player.prepareLock) {
          // notify wakes only one thread waiting on prepareLock.
          player.prepareLock.notify();
        }

        // Codec type 5 with both a video view and a MediaCodec surface texture passes false to the
        // layout method; every other case passes true. Any exception, including one from a null
        // view, is only logged.
        try {
          // check codecs
          if ((5 == player.getCodecsType()) && (player.videoView != null)
                  && (player.mSurfaceTextureMediaCodec != null)) {
            player.reconfigureLayoutsMethod.invoke(player.videoView, false);
          } else {
            player.reconfigureLayoutsMethod.invoke(player.videoView, true);
          }
        } catch (Exception ex) {
          Log.w(logTag, "handleMessage reconfigureSurfaceLayoutsMethod failed " + ex);
        }

        if (player.onPreparedListener != null) {
          player.onPreparedListener.onPrepared(mediaPlayer);
        } else {
          Log.w(logTag, "handleMessage, prepared listener not present");
        }

        // invoke a notification on pixel aspect
        if (player.videoView != null) {
          try {
            // Only these four exception types are caught; anything else thrown here leaves
            // handleMessage.
            player.videoPixelAspectRatioMethod.invoke(player.videoView, player.getPixelAspectRatio());

          } catch (IllegalAccessException ex) {
            Log.e(logTag, "handleMessage IllegalAccessException");
          } catch (IllegalArgumentException ex) {
            Log.e(logTag, "handleMessage IllegalArgumentException");
          } catch (InvocationTargetException ex) {
            Log.e(logTag, "handleMessage InvocationTargetException");
          } catch (NullPointerException ex) {
            Log.e(logTag, "handleMessage NullPointerException");
          }

          // Runs even when the aspect-ratio call above failed, using the current video width and
          // height.
          player.videoView.changeDisplayMode(-1, player.getVideoWidth(), player.getVideoHeight());
        }

        return;
      case 2: // playback complete
        LVMediaPlayer.handleCompletion(player);

        if (player.onCompletionListener != null) {
          player.onCompletionListener.onCompletion(mediaPlayer);
        } else {
          Log.w(logTag, "handleMessage, onCompletion listener not present");
        }
        // The wake lock is released after the completion listener has returned.
        LVMediaPlayer.releaseWakeLock(player);
        return;
      case 3: // buffering update
        LVMediaPlayer.handleBufferingUpdate(player, message.arg1);

        if (player.onBufferingUpdateListener != null) {
          player.onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, message.arg1);
        }
        return;
      case 4: // seek complete
        LVMediaPlayer.handleSeekComplete(player);

        if (player.onSeekCompleteListener != null) {
          player.onSeekCompleteListener.onSeekComplete(mediaPlayer);
        }
        break;

      case 5: { // video size changed

        if (player.onVideoSizeChangedListener != null) {
          // arg1 and arg2 are passed through as they arrive, in that order.
          player.onVideoSizeChangedListener.onVideoSizeChanged(mediaPlayer, message.arg1, message.arg2);
        }
      }
      break;

      case 6: // download update
        if (player.onDownloadUpdateListener != null) {
          player.onDownloadUpdateListener.onDownloadUpdate(mediaPlayer, message.arg1);
        }
        break;

      case 100: { // error
        // send notification for prepare failed
        synchronized (player.prepareLock) {
          // Notifying here also wakes a thread waiting for prepare, so a failed prepare does not
          // leave it blocked.
          player.prepareLock.notify();
        }

        LVMediaPlayer.handleError(player, message.arg1, message.arg2);

        Log.e(logTag, new StringBuilder("Error (").append(message.arg1).append(",").append(message.arg2).append(")").toString());
        boolean error_was_handled = false;
        if (player.onErrorListener != null) {
          error_was_handled = player.onErrorListener.onError(mediaPlayer, message.arg1, message.arg2);
        } else {
          Log.w(logTag, "handleMessage, onError listener not present");
        }

        Log.e(logTag, new StringBuilder("Error handled by onError listener: ").append(error_was_handled).toString());
        // As with Android's MediaPlayer, when no error listener exists or it returns false, the
        // error also ends playback through the completion listener.
        if ((player.onCompletionListener != null) && !error_was_handled) {
          player.onCompletionListener.onCompletion(mediaPlayer);
        }
        LVMediaPlayer.releaseWakeLock(player);

      }
      return;
      case 200: // info
        if (player.onInfoListener != null) {
          player.onInfoListener.onInfo(mediaPlayer, message.arg1, message.arg2);
        }
        // Here the application listener runs before the player's own handleInfo, the reverse of
        // the other cases.
        LVMediaPlayer.handleInfo(player, message.arg1, message.arg2);

        return;
      case 11000: // playback check
        // launch playback check test
        new LVMediaPlayer$PlaybackCheckThread(player, (byte) 0).start();
        break;

      case 11001: // video prepare
        LVMediaPlayer.processBeforePrepareOnMainThreadStep2(player);
        // launch video prepare test
        new LVMediaPlayer$PrepareThread(player, (byte) 0).start();
        break;

      case 11002: // video prepared
        // A player released while the prepare threads ran is not prepared. An
        // IllegalStateException from attach or prepare becomes an error posted through
        // postIllegalStateError.
        if (!player.released) {
          try {
            LVMediaPlayer.attachVideoView(player, player.videoView, 0);
            player._prepareAsync();
          } catch (IllegalStateException ex) {
            Log.e(logTag, "handleMessage IllegalStateException");
            LVMediaPlayer.postIllegalStateError(player);
          }
        }
        break;

      case 12000: // check surface texture
        // A null obj is ignored. Any other object must be an LVSurfaceView, or the cast throws.
        if (message.obj != null) {
          LVMediaPlayer.attachVideoView(mediaPlayer, (LVSurfaceView) message.obj, 1);
        }
        break;

      case 12001: // notify surface lock
        synchronized (player.surfaceLock) {
          player.surfaceLock.notify();
        }
        break;

      default:
        Log.e(logTag, "handleMessage, Unknown message type " + message.what);
        break;
      }
    }
  }
}
