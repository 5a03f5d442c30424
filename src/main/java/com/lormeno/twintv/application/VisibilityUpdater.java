package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * This class takes care of the visibility of the black overlay over the player
 * and of the information that is shown while the controls are visible.
 */
final class VisibilityUpdater implements Runnable
{
  /**
   * The player instance for which this class has been made.
   */
  final Player player;

  /**
   * The player whose overlay and timers this runnable updates.
   */
  VisibilityUpdater(Player player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    // A closed player has no views to update, and its timer stops here.
    if (this.player.isFinishing())
    {
      return;
    }
    new StringBuilder("application.Player.visibility2: set : ").append(!this.player.muted && this.player.videoView.isPlaying() ? "visible" : "invisible");

    int delay = 5000;

    ViewGroup parent = (ViewGroup) this.player.videoView.getParent();
    boolean visible = false;

    if (parent != null)
    {
      if (this.player.muted)
      {
        // The overlay is removed and re-added so it becomes the last child, drawn above the video
        // at the video's current size.
        parent.removeView(this.player.blackOverlay);
        this.player.blackOverlay.setLayoutParams(new ViewGroup.LayoutParams(this.player.videoView.getWidth(), this.player.videoView.getHeight()));
        parent.addView(this.player.blackOverlay);
        new StringBuilder("Adding blackscreen: ").append(this.player.blackOverlay);
      }
      else
      {
        // Removing is only attempted when the overlay is actually a child of the video's parent.
        if (parent.indexOfChild(this.player.blackOverlay) >= 0)
        {
          parent.removeView(this.player.blackOverlay);
          new StringBuilder("Removing blackscreen ").append(this.player.blackOverlay);
        }
      }
      // Here visible is true only when the video has a parent; it is overwritten below whenever
      // the title bar is shown.
      visible = true;
    }

    if (this.player.titleBar.getVisibility() == View.VISIBLE)
    {
      new EventMetadataLoadTask(this).startWithFlag(true, new ContentItem2[] { this.player.getDisplayedItem() });

      // From here on, visible holds the result of showExitWarning instead.
      visible = this.player.showExitWarning();
      
      // Only offer the action menu when there are audio tracks or subtitles to choose from
      if (this.player.footerWrapper.getVisibility() == View.VISIBLE)
      {
        if (this.player.videoView != null && (this.player.videoView.getAudioTracks(false).size() > 1 || this.player.videoView.getSubtitleTracks().size() > 0))
        {
          this.player.findViewById(R.id.page_btn_actionmenu).setVisibility(View.VISIBLE);
        }
        else
        {
          this.player.findViewById(R.id.page_btn_actionmenu).setVisibility(View.GONE);
        }
      }
    }

    if (this.player.footerWrapper.getVisibility() == View.VISIBLE)
    {
      // Footer shown: 5000 ms if visible, otherwise 1000 ms; vod or recording with the playback
      // bar shown always gets 1000 ms.
      delay = visible ? 5000 : 1000;
      if (visible && (this.player.playbackMode == PlaybackMode.vod || this.player.playbackMode == PlaybackMode.recording) &&
          this.player.findViewById(R.id.page_playbackbar).getVisibility() == View.VISIBLE)
      {
        delay = 1000;
      }
    }

    // Removing first leaves one pending stopPlaybackRunnable, so every run restarts its timer.
    this.player.handler.removeCallbacks(this.player.stopPlaybackRunnable);
    this.player.handler.postDelayed(this.player.stopPlaybackRunnable, delay);
  }
}
