package com.lormeno.twintv.application2;

import android.view.ViewGroup;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Loads the message catalog in the background, then puts the message list into the content
 * view.
 */
final class TitleBarLoader extends BackgroundTask {
    final HMultiPane screen;
    final ViewGroup content;

    TitleBarLoader(HMultiPane screen, ViewGroup content) {
        this.screen = screen;
        this.content = content;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (screen.catalog != null)
            screen.catalog.loadItems();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // the list of an earlier layout pass whose loader ended first is replaced, not stacked
        content.removeAllViews();
        content.addView(screen.createView(null, HMultiPane.browseState, screen.catalog, ItemLevel.LEVEL1CATALOG, null, content));
    }
}
