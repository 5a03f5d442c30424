package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.ColumnDetail;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.DetailScreenTest;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.views.items.HeaderView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J12/J27: a screen's options (the OPTIONS action's catalog of the shipped navigator screen, which
 * every screen takes over) are offered behind a tile's action icon and a row header's popover, as
 * far as they fit the item and its licensed features; the chosen one runs on the tile's item.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsDialogTest {
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fSearch.status=disabled", "fSearch.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /** The tile among the views of the group (and the groups in it) that shows the item with the given title. */
    public static AbstractMediaItemView tile(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbstractMediaItemView && ((AbstractMediaItemView) child).getItem() != null
                    && title.equals(String.valueOf(((AbstractMediaItemView) child).getItem().getTitle())))
                return (AbstractMediaItemView) child;
            if (child instanceof ViewGroup && tile((ViewGroup) child, title) != null)
                return tile((ViewGroup) child, title);
        }
        return null;
    }

    /** Taps the action icon of the screen's tile for the item and returns the popup's list of actions. */
    private static ViewGroup actions(Activity screen, String title) throws Exception {
        AbstractMediaItemView tile = tile((ViewGroup) screen.getWindow().getDecorView(), title);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.item_action).getVisibility());
        return actions(tile);
    }

    /** Taps the tile's action icon and returns the popup's list of actions. */
    public static ViewGroup actions(AbstractMediaItemView tile) throws Exception {
        tile.findViewById(R.id.item_action).performClick();
        StandInBackend.idle(300);
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
    }

    /** Runs the tile's action of the given title from its action list. */
    public static void option(AbstractMediaItemView tile, String title) throws Exception {
        ViewGroup list = actions(tile);
        list.getChildAt(titles(list).indexOf(title)).performClick();
    }

    public static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void aChannelTileOffersItsDaysWhichOpenTheChannelsDayColumns() throws Exception {
        Activity home = backend.home(false);
        // a long press is left to the system: it runs nothing
        assertFalse(tile((ViewGroup) home.getWindow().getDecorView(), "Demo News").findViewById(R.id.item_action).performLongClick());

        ViewGroup list = actions(home, "Demo News");
        // Start is for apps only
        assertEquals(Arrays.asList("Days"), titles(list));
        list.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity days = StandInBackend.next(home);
        assertEquals(ColumnDetail.class, days.getClass());
        assertEquals("Demo News", ((ColumnDetail) days).getCurrentScreen().getItem().getTitle().toString());
        // opened before the guide's data came, they show the channels' rows when it comes
        ListView rows = (ListView) ((ViewGroup) days.findViewById(R.id.content)).getChildAt(0);
        for (long end = System.currentTimeMillis() + 20000; (rows.getAdapter() == null || rows.getCount() < 3) && System.currentTimeMillis() < end; )
            StandInBackend.idle(200);
        assertEquals(3, rows.getCount());

        // a row of the columns' channel selector opens that channel's columns
        days.findViewById(R.id.page_selectcatalog).performClick();
        ListView selector = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d_popover_list);
        AbstractMediaItemView kids = (AbstractMediaItemView) selector.getAdapter().getView(1, null, selector);
        assertEquals("Demo Kids", kids.getItem().getTitle().toString());
        // the row takes its action once its item is updated
        StandInBackend.idle(300);
        assertTrue(kids.performClick());
        assertEquals("Demo Kids", ((ColumnDetail) StandInBackend.next(days)).getCurrentScreen().getItem().getTitle().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuideAndAHighlightsChannelsDetailAndDayColumnsShowEveryTitleBarButtonWholeOnAPhone() throws Exception {
        // the default screen is 320dp wide, the text measured as drawn; the household's search button narrows the title's room
        Activity guide = StandInBackend.openFromMenu(backend.home(true), "Guide");
        assertWholeButtons(guide, R.id.page_dayspinner_left, R.id.page_dayspinner_right, R.id.page_search);
        Activity promotions = StandInBackend.openFromMenu(guide, "Highlights");
        tile((ViewGroup) promotions.getWindow().getDecorView(), "Demo Sport").performClick();
        assertWholeButtons(StandInBackend.next(promotions), R.id.page_back, R.id.page_dayspinner_left, R.id.page_dayspinner_right,
                R.id.page_nowbutton, R.id.page_search);
        actions(promotions, "Demo Sport").getChildAt(0).performClick();
        assertWholeButtons(StandInBackend.next(promotions), R.id.page_back, R.id.page_catalogspinner_left, R.id.page_catalogspinner_right,
                R.id.page_search);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHighlightsChannelsDetailShowsItsDayBesideBackAndSearchOnAPhone() throws Exception {
        Activity promotions = StandInBackend.openFromMenu(backend.home(false), "Highlights");
        tile((ViewGroup) promotions.getWindow().getDecorView(), "Demo Sport").performClick();
        TextView day = (TextView) StandInBackend.next(promotions).findViewById(R.id.page_timemenu);
        // the day's name reads, shortened where the room is short
        Layout text = day.getLayout();
        int shown = text.getEllipsisCount(0) > 0 ? text.getEllipsisStart(0) : day.getText().length();
        assertTrue(day.getText() + ": " + shown + " letters", shown >= 3);
    }

    /** The screen's title bar buttons show in their order side by side, each on one line as wide as its text. */
    private static void assertWholeButtons(Activity screen, int... ids) {
        int end = 0;
        for (int id : ids) {
            TextView button = (TextView) screen.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            String text = button.getText().toString();
            assertTrue(text + " at " + at[0] + ", " + button.getWidth() + " px", button.isShown() && at[0] >= end && button.getLineCount() == 1
                    && button.getWidth() >= button.getPaint().measureText(text) + button.getTotalPaddingLeft() + button.getTotalPaddingRight());
            end = at[0] + button.getWidth();
        }
    }

    @Test
    public void startingTheWeatherAppFromItsTileOpensItsPageInTheBrowser() throws Exception {
        Activity promotions = StandInBackend.openFromMenu(backend.home(true), "Highlights");

        ViewGroup list = actions(promotions, "Weather");
        assertEquals(Arrays.asList("Start"), titles(list));
        list.getChildAt(0).performClick();
        Intent browser = shadowOf(promotions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.stub.getBaseUrl() + "/apps/weather.html", browser.getDataString());
    }

    @Test
    public void aMoviesTileOffersTheOptionsThatFitItsItem() throws Exception {
        Activity movies = StandInBackend.openFromMenu(backend.home(false), "Movies");
        // of the options only Open fits a catalog
        ViewGroup list = actions(movies, "New releases");
        assertEquals(Arrays.asList("Open"), titles(list));
        list.getChildAt(0).performClick();
        // a film without rights can be rated, not played on the set-top box; sharing is not licensed
        assertEquals(Arrays.asList("Like", "Dislike"), titles(actions(StandInBackend.next(movies), "The Harbour")));
    }

    @Test
    public void aSearchResultsRowOffersItsOptionsInItsHeadersPopover() throws Exception {
        Activity results = DetailScreenTest.searchResults(backend.home(false), "dragon");

        // the screen refreshes its items' actions 5 s after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HeaderView films = header((ViewGroup) results.getWindow().getDecorView());
        assertEquals("Movies", films.getItem().getLabel());
        // a catalog with a label and no title shows its label
        assertEquals("Movies", films.getTitleText().toString().split("\n")[0]);
        View icon = films.findViewById(R.id.item_action2);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Dialog popover = ShadowDialog.getLatestDialog();
        ListView list = (ListView) popover.findViewById(R.id.d_popover_list);
        assertEquals(1, list.getAdapter().getCount());
        View open = list.getAdapter().getView(0, null, list);
        StandInBackend.idle(300);
        // of the options only Open fits a catalog
        assertEquals("Open", ((TextView) open.findViewById(R.id.item_title)).getText().toString());
        // it opens the row's catalog, not the whole results
        open.performClick();
        Activity movies = StandInBackend.next(results);
        assertEquals("Movies", ((TwinTVBaseActivity) movies).getCurrentScreen().getCatalog().getLabel());
    }

    private static HeaderView header(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof HeaderView)
                return (HeaderView) child;
            if (child instanceof ViewGroup && header((ViewGroup) child) != null)
                return header((ViewGroup) child);
        }
        return null;
    }
}
