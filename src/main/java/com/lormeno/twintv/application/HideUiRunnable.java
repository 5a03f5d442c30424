/*
 * Hides the title bar, channel list, footer and related views unless the player is paused or its
 * controls are showing. While a dialog is showing, hiding is postponed by reposting the info and
 * overlay hide runnables. Whenever the pause check passes, the refresh loop is restarted at once.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.widget.RelativeLayout;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;

final class HideUiRunnable implements Runnable {
    final Player player;

    HideUiRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // When paused or with controls visible, nothing happens at all, not even the refresh
        // restart below.
        if (!(this.player.paused2 || this.player.controlsVisible)) {
            if (!this.player.isFinishing()) {
                if (AppHelper.getCurrentDialog() == null || !AppHelper.getCurrentDialog().isShowing()) {
                    this.player.titleBar.setVisibility(4);
                    this.player.channelList.setVisibility(4);
                    this.player.footerWrapper.setVisibility(4);
                    if (this.player.showBitrate) {
                        ((RelativeLayout) this.player.bitrateView.getParent()).setVisibility(4);
                    }
                    // The VOD time view is hidden for VOD and recordings, and in any mode without
                    // extra content.
                    if ((this.player.playbackMode == PlaybackMode.vod || this.player.playbackMode == PlaybackMode.recording || !this.player.hasExtraContent) && this.player.findViewById(R.id.page_time_vod) != null) {
                        this.player.findViewById(R.id.page_time_vod).setVisibility(4);
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        TwinTVBaseActivity.isTabletLayout();
                        // Value 4 is the fullscreen system UI flag, available from API 16, which
                        // hides the status bar.
                        this.player.getWindow().getDecorView().setSystemUiVisibility(4);
                    }
                } else {
                    this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000);
                    this.player.pageLayout.postDelayed(this.player.hideOverlayRunnable, 10000);
                }
            }
            this.player.pageLayout.removeCallbacks(this.player.refreshRunnable);
            this.player.pageLayout.post(this.player.refreshRunnable);
        }
    }
}
