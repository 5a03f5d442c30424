/*
 * Pauses the shared image loader while the EPG list flings and resumes it once scrolling stops.
 */
package com.lormeno.twintv.application;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while the list is flinging.
 */
final class EpgScrollListener implements AbsListView.OnScrollListener {

    final EpgOverview overview;

    EpgScrollListener(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Touch scrolling leaves the loader as it is: only a fling pauses it and only idle resumes
        // it, so a fling followed by touch scrolling stays paused until the list goes idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            ImageLoader.getInstance().pause();
        else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            ImageLoader.getInstance().resume();
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // No action necessary
    }

}
