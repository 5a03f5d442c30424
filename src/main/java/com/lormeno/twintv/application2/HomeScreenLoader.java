package com.lormeno.twintv.application2;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the home screen items and lays them out on the grid off the UI thread, then builds the
 * tiles on it and lets them fly in. An item that finds no room on the grid gets no tile.
 */
final class HomeScreenLoader extends Thread {
    final NewHomeScreen screen;

    HomeScreenLoader(NewHomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        final List contentItems = NewHomeScreen.getCurrentItems();
        final List rects = screen.computeRects(contentItems);
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.contentView.removeAllViews();
                screen.nextItemIndex = 0;
                List tiles = new ArrayList();
                for (int i = 0; i < contentItems.size(); i++) {
                    Rect rect = (Rect) rects.get(i);
                    if (rect == null)
                        continue;
                    ContentItem2 item = (ContentItem2) contentItems.get(i);
                    View view = screen.createItemView(NewHomeScreen.createItemContext(screen, item), item);
                    NewHomeScreen.applyTileLayout(screen, view, rect, 0f);
                    screen.contentView.addView(view);
                    tiles.add(new Pair(view, rect));
                }
                screen.animateItems(tiles);
            }
        });
    }
}
