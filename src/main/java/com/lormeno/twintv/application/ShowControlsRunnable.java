package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;

import com.lormeno.twintv.d3.R;

/**
 * This runnable shows the player controls.
 */
final class ShowControlsRunnable implements Runnable
{
  /**
   * The player for which to enable the controls.
   */
  private Player player;
  
  /**
   * Constructor.
   * 
   * @param player
   *          the player for which to enable the controls.
   */
  ShowControlsRunnable(Player player)
  {
    this.player = player;
  }
  
  @Override
  public void run()
  {
    // Posted runnables can still fire after the activity has started finishing, so the views are
    // left alone then.
    if (this.player.isFinishing())
    {
      return;
    }

    // Cancels a pending double-tap action so it cannot run while the controls are being shown.
    this.player.pageLayout.removeCallbacks(this.player.doubleTapRunnable);
    View channelList = this.player.channelList;
    View footerWrapper = this.player.footerWrapper;
    this.player.requestPageLayout();
    this.player.titleBar.setVisibility(View.VISIBLE);
    
    // Never show the list when playing vod or when it's not necessary
    if(this.player.playbackMode != PlaybackMode.vod && this.player.hasExtraContent)
    {
      channelList.setVisibility(View.VISIBLE);
    }
    footerWrapper.setVisibility(View.VISIBLE);
    
    // The time of vod and recordings is shown in a separate view
    if ((this.player.playbackMode == PlaybackMode.vod || this.player.playbackMode == PlaybackMode.recording) &&
        this.player.findViewById(R.id.page_time_vod) != null)
    {
      this.player.findViewById(R.id.page_time_vod).setVisibility(View.VISIBLE);
    }
    
    // Flag value 0 clears every hide and fullscreen flag, so the system bars reappear along with
    // the controls.
    if (Build.VERSION.SDK_INT >= 16)
    {
      if (TwinTVBaseActivity.isTabletLayout())
      {
        this.player.getWindow().getDecorView().setSystemUiVisibility(0);
      }
      else
      {
        this.player.getWindow().getDecorView().setSystemUiVisibility(0);
      }
    }

    // Layout is requested a second time, after the visibility changes and the rating check, so
    // these are laid out too.
    this.player.checkParentalRating();
    this.player.requestPageLayout();
  }
}
