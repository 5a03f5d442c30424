package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.EpgOverview;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The taps that the shipped operator configuration gives the screens: each opens what the app
 * routes it to (the player, a node's films, the buy prompt, a promotion's detail).
 */
@RunWith(RobolectricTestRunner.class)
public class ShippedActionsTest {
    /**
     * The rule runs with its default data, unlike tests that patch the shipped files.
     */
    @Rule
    public StandInBackend backend = new StandInBackend();

    /**
     * Searches the whole decor view, so tiles inside nested rows and lists are found as well.
     */
    private static AbstractMediaItemView tile(Activity screen, String title) {
        return ItemActionsDialogTest.tile((ViewGroup) screen.getWindow().getDecorView(), title);
    }

    /**
     * Robolectric's `getNextStartedActivity` removes the intent it returns, so a second call on
     * the same screen sees the next launch, or none.
     */
    private static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aHomeChannelTilePlaysTheChannel() throws Exception {
        Activity home = backend.home(true);
        tile(home, "Demo News").performClick();
        assertEquals(Player.class.getName(), started(home));
    }

    @Test
    public void movieTilesOpenTheirNodePlayAFreeFilmAndOfferToBuyOneWithoutRights() throws Exception {
        Activity movies = StandInBackend.openFromMenu(backend.home(false), "Movies");
        tile(movies, "Family").performClick();
        // `next` turns the intent started by the Movies screen into the node's screen, so the
        // following taps act on that screen.
        Activity family = StandInBackend.next(movies);
        // the node's screen is the node's: its title, and Back to Movies
        assertEquals("Family", ((TextView) family.findViewById(R.id.page_title)).getText().toString());
        assertEquals(View.VISIBLE, family.findViewById(R.id.page_back).getVisibility());
        tile(family, "Dragon Valley").performClick();
        assertEquals("Buy films on the operator's web site.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        tile(family, "River Song").performClick();
        // River Song is free, so this tap starts the player.
        Intent player = shadowOf(family).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        // the film plays as itself, not as the node at its place in Movies
        assertEquals("River Song", TwinTVBaseActivity.takePendingAction(player, null).getItem().getTitle().toString());
    }

    @Test
    public void aPromotionOpensItsDetail() throws Exception {
        Activity highlights = StandInBackend.openFromMenu(backend.home(true), "Highlights");
        tile(highlights, "Demo Sport").performClick();
        // A promotion tile opens the detail screen, not the player.
        assertEquals(DetailScreen.class.getName(), started(highlights));
        // the highlights stay under the detail, for Back to return to
        assertFalse(highlights.isFinishing());
    }

    @Test
    public void theProgrammeOnNowInTheGuidePlaysItsChannel() throws Exception {
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(true), "Guide");
        // Takes the horizontal list of the guide's first row, whose adapter is a `CatalogAdapter`.
        AdapterView row = (AdapterView) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0).findViewById(R.id.row_horizontallistview);
        // The adapter positions programmes by time in epoch seconds. `getView` builds the tile for
        // the programme airing now without waiting for layout or scrolling.
        View now = row.getAdapter().getView(((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L), null, row);
        // The tile is checked to be the current programme first, so a data mismatch fails here and
        // not on the click.
        assertTrue(((Event) ((AbstractMediaItemView) now).getItem()).isCurrent());
        // `performClick` returns true only when the tile has a click listener.
        assertTrue(now.performClick());
        assertEquals(Player.class.getName(), started(guide));
    }
}
