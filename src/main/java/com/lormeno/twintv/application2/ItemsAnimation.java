package com.lormeno.twintv.application2;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.List;

/**
 * Moves the home screen tiles (pairs of view and grid rect) from the top left corner to their
 * places on the grid.
 */
final class ItemsAnimation extends Animation {
    final NewHomeScreen screen;
    final List tiles;

    ItemsAnimation(NewHomeScreen screen, List tiles) {
        this.screen = screen;
        this.tiles = tiles;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < tiles.size(); i++) {
            Pair tile = (Pair) tiles.get(i);
            NewHomeScreen.applyTileLayout(screen, (View) tile.first, (Rect) tile.second, interpolatedTime);
        }
    }
}
