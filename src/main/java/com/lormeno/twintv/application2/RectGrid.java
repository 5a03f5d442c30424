package com.lormeno.twintv.application2;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles placed so far on the home screen grid, as rects in grid cells.
 */
final class RectGrid {
    private final NewHomeScreen screen;
    private final List placed = new ArrayList();

    RectGrid(NewHomeScreen screen) {
        this.screen = screen;
    }

    /**
     * Every free cell in reading order, each as the largest free rect that starts there: as wide
     * as the free run to its right, as tall as the rows in which that whole run stays free.
     */
    final Rect[] getFreeRects() {
        List free = new ArrayList();
        int columns = screen.tileLayout.columns;
        int rows = screen.tileLayout.rows;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (getRectAt(x, y) != null)
                    continue;
                int right = x + 1;
                while (right < columns && getRectAt(right, y) == null)
                    right++;
                int bottom = y + 1;
                while (bottom < rows && isRunFree(x, right, bottom))
                    bottom++;
                free.add(new Rect(x, y, right, bottom));
            }
        }
        return (Rect[]) free.toArray(new Rect[free.size()]);
    }

    private boolean isRunFree(int left, int right, int y) {
        for (int x = left; x < right; x++) {
            if (getRectAt(x, y) != null)
                return false;
        }
        return true;
    }

    // A null rect (no room found) takes no cells.
    final void place(Rect rect) {
        if (rect != null)
            placed.add(rect);
    }

    // The placed tile covering the cell, or null.
    final Rect getRectAt(int x, int y) {
        for (int i = 0; i < placed.size(); i++) {
            Rect rect = (Rect) placed.get(i);
            if (rect.contains(x, y))
                return rect;
        }
        return null;
    }
}
