/*
 * Opens Movies from the home menu with the default backend and checks the resulting MatrixScreen.
 * It reads the title and the grid tiles, which come from the adapter of the first child of the
 * content view. The second test taps a node tile and then presses back on the node screen. It
 * checks that the Movies screen's current catalog follows the node and then comes back to Movies.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the menu's Movies item opens the stand-in's VOD catalog in the media screen's grid. */
@RunWith(RobolectricTestRunner.class)
public class MatrixScreenTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void moviesMenuItemShowsTheVodCatalog() throws Exception {
        // home(false) logs in and returns home; openFromMenu gives the screen that the Movies item
        // started.
        Activity screen = StandInBackend.openFromMenu(backend.home(false), "Movies");

        assertEquals(MatrixScreen.class, screen.getClass());
        assertEquals("Movies", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        ListAdapter tiles = ((GridView) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(0)).getAdapter();
        List titles = new ArrayList();
        // Titles come from the adapter rather than the visible cells, so every tile counts even if
        // it is not laid out.
        for (int i = 0; i < tiles.getCount(); i++)
            titles.add(((ContentItem2) tiles.getItem(i)).getTitle());
        // the Movies product: its two nodes, in the stand-in's order
        assertEquals(Arrays.asList("New releases", "Family"), titles);
    }

    @Test
    public void backFromANodeGivesMoviesItsOwnContextBack() throws Exception {
        MatrixScreen movies = (MatrixScreen) StandInBackend.openFromMenu(backend.home(false), "Movies");
        // The Family tile is looked up in the whole decor view and tapped.
        com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest.tile((ViewGroup) movies.getWindow().getDecorView(), "Family").performClick();
        Activity node = StandInBackend.next(movies);
        // While the node screen is open, the Movies screen's current catalog is the node's.
        assertEquals("Family", movies.getCurrentScreen().getCatalog().getTitle());

        // Back on the node must restore the Movies catalog as the current screen's.
        node.onBackPressed();
        assertEquals("Movies", movies.getCurrentScreen().getCatalog().getTitle());
    }
}
