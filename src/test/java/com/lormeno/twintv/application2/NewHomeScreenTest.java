/*
 * Checks that NewHomeScreen places the home tiles on the grid its TileLayout takes from the
 * content view, each in a size allowed for its item's class and without overlaps. The test sets
 * the screen's contentView and tileLayout fields itself instead of starting the activity, so
 * AppHelper is first initialized with a set-up activity to supply a context. computeRects gives
 * one Rect in grid cells per item, or null for an item that found no room. The cells no tile took
 * must then remain free in the screen's rectGrid.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5: the home tiles are placed on the grid the content view gives, in sizes their class allows. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeScreenTest {

    @Test
    public void tilesTakeAllowedSizesInsideTheGridWithoutOverlapping() {
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        NewHomeScreen screen = new NewHomeScreen();
        screen.contentView = new FrameLayout(AppHelper.getActivity());
        // The content view gets its 400 by 300 px bounds before the TileLayout is built on it, and
        // the column and row counts asserted below follow from them.
        screen.contentView.layout(0, 0, 400, 300);
        screen.tileLayout = new TileLayout(screen);
        // portrait: 4 columns of 100 px, 3 rows
        assertEquals(4, screen.tileLayout.columns);
        assertEquals(3, screen.tileLayout.rows);

        List items = new ArrayList();
        for (int i = 0; i < 4; i++)
            items.add(new MenuItem2("m" + i, "menu" + i, "Menu " + i, null));
        items.add(new Event("e1", "News", 0, 3600, null, 0, 0, null, null));
        items.add(new Asset("a1", "Film"));
        items.add(new Event("e2", "Sport", 0, 3600, null, 0, 0, null, null));
        items.add(new Asset("a2", "Other film"));

        // One entry per item, in item order, so entry i belongs to items.get(i).
        List rects = screen.computeRects(items);
        assertEquals(items.size(), rects.size());
        int cells = 0;
        for (int i = 0; i < rects.size(); i++) {
            Rect r = (Rect) rects.get(i);
            // A null entry is an item left out for lack of room: it takes no cells and has no size
            // to check.
            if (r == null)
                continue;
            cells += r.width() * r.height();
            assertTrue(r.left >= 0 && r.top >= 0 && r.right <= 4 && r.bottom <= 3);
            boolean allowed = false;
            // tileSizes maps an item class to its allowed {width, height} pairs in cells.
            for (int[] size : (int[][]) screen.tileLayout.tileSizes.get(items.get(i).getClass()))
                allowed |= size[0] == r.width() && size[1] == r.height();
            assertTrue(allowed);
            for (int j = 0; j < i; j++)
                assertFalse(rects.get(j) != null && Rect.intersects(r, (Rect) rects.get(j)));
        }
        // the four menu tiles always find room; every cell no tile took is still free
        for (int i = 0; i < 4; i++)
            assertEquals(1, ((Rect) rects.get(i)).width() * ((Rect) rects.get(i)).height());
        // The grid has 4 × 3 = 12 cells, and the count expects one free rect per cell no tile
        // took: tiles covering 10 cells leave 2.
        assertEquals(12 - cells, screen.rectGrid.getFreeRects().length);
        // A second call must give the same rects, so it starts from an empty grid rather than from
        // the cells the first call took.
        assertEquals(rects, screen.computeRects(items));
    }
}
