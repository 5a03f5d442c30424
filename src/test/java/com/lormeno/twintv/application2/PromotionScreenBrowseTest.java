package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.handlers.XRoadMediaHandler;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: the menu's Highlights opens the promotions, one flipping column per catalog of the page,
 * the third the recommender's films. */
@RunWith(RobolectricTestRunner.class)
public class PromotionScreenBrowseTest {

    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void theColumnsShowTheItemsOfTheirCatalogs() throws Exception {
        Activity promotions = StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(true), "Highlights");

        assertTrue(promotions instanceof PromotionScreen);
        // the page's two catalogs fill the first two columns; each shows its first item
        FlippingCatalogView channels = (FlippingCatalogView) ((ViewGroup) promotions.findViewById(R.id.promo_catalog1)).getChildAt(0);
        assertEquals("TV channels", channels.getCatalog().getTitle().toString());
        // the current page and the pages beside it: the three channels
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < channels.getChildCount(); i++)
            shown.add(((TextView) channels.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        assertEquals(new HashSet<String>(Arrays.asList("Demo News", "Demo Kids", "Demo Sport")), shown);
        // the columns show once the screen has settled; the rotator flips the first 3 s after
        assertEquals(View.VISIBLE, ((ViewGroup) promotions.findViewById(R.id.content)).getChildAt(0).getVisibility());
        int page = channels.getCurrentItem();
        for (long end = System.currentTimeMillis() + 10000; channels.getCurrentItem() == page && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals(page + 1, channels.getCurrentItem());
        FlippingCatalogView apps = (FlippingCatalogView) ((ViewGroup) promotions.findViewById(R.id.promo_catalog2)).getChildAt(0);
        assertEquals("Apps", apps.getCatalog().getTitle().toString());
        // the third column: the recommender's films for the household, once they have come
        ViewGroup third = (ViewGroup) promotions.findViewById(R.id.promo_catalog3);
        for (long end = System.currentTimeMillis() + 20000; (third.getChildCount() == 0
                || ((ViewGroup) third.getChildAt(0)).getChildCount() == 0) && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        FlippingCatalogView recommended = (FlippingCatalogView) third.getChildAt(0);
        assertEquals("Recommended", recommended.getCatalog().getTitle().toString());
        Set<String> films = new HashSet<String>();
        for (Object film : XRoadMediaHandler.getInstance().getItems(new ContentReference("zw:recommendations")))
            films.add(((ContentItem2) film).getTitle().toString());
        shown.clear();
        for (int i = 0; i < recommended.getChildCount(); i++)
            shown.add(((TextView) recommended.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        assertTrue(shown + " of " + films, !shown.isEmpty() && films.containsAll(shown));
    }

    /** The third column of the promotions, the recommender's films, once it has its pages (up to 20 s). */
    private static FlippingCatalogView recommended(Activity promotions) throws Exception {
        ViewGroup third = (ViewGroup) promotions.findViewById(R.id.promo_catalog3);
        for (long end = System.currentTimeMillis() + 20000; (third.getChildCount() == 0
                || ((ViewGroup) third.getChildAt(0)).getChildCount() == 0) && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        return (FlippingCatalogView) third.getChildAt(0);
    }

    @Test
    public void theRecommendedColumnFollowsALike() throws Exception {
        Activity promotions = StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(true), "Highlights");
        recommended(promotions);
        // a drama liked in Movies: the dramas come first when Highlights opens again
        Activity movies = StandInBackend.openFromMenu(promotions, "Movies");
        ItemActionsDialogTest.option(ItemActionsDialogTest.tile((ViewGroup) movies.getWindow().getDecorView(), "New releases"), "Open");
        Activity films = StandInBackend.next(movies);
        ItemActionsDialogTest.option(ItemActionsDialogTest.tile((ViewGroup) films.getWindow().getDecorView(), "The Harbour"), "Like");
        StandInBackend.idle(1000);
        FlippingCatalogView column = recommended(StandInBackend.openFromMenu(films, "Highlights"));
        assertEquals("River Song", column.getCatalog().loadItems().get(0).getTitle().toString());

        // disliked in the column, the film leaves it at once
        column.setCurrentItem(1, false);
        StandInBackend.idle(300);
        ItemActionsDialogTest.option(ItemActionsDialogTest.tile(column, "River Song"), "Dislike");
        for (long end = System.currentTimeMillis() + 10000; ItemActionsDialogTest.tile(column, "River Song") != null && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertNull(ItemActionsDialogTest.tile(column, "River Song"));
    }

    @Test
    public void aChannelPromotionsRowsShowTheirOwnChannelsProgrammes() throws Exception {
        Activity promotions = StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(true), "Highlights");
        ItemActionsDialogTest.tile((ViewGroup) promotions.getWindow().getDecorView(), "Demo Sport").performClick();
        Activity detail = StandInBackend.next(promotions);

        // one row per promoted channel, each with its own programmes: no two rows open alike
        // (each row is as high as the list, so the rows are taken from its adapter)
        AdapterView rows = (AdapterView) ((ViewGroup) detail.findViewById(R.id.content)).getChildAt(0);
        assertEquals(3, rows.getAdapter().getCount());
        Set<String> firsts = new HashSet<String>();
        for (int r = 0; r < 3; r++) {
            View row = rows.getAdapter().getView(r, null, rows);
            android.widget.Adapter events = ((AdapterView) row.findViewById(R.id.content_items)).getAdapter();
            for (long end = System.currentTimeMillis() + 10000; events.getCount() == 0 && System.currentTimeMillis() < end; )
                StandInBackend.idle(100);
            firsts.add(((Event) events.getItem(0)).getTitle());
        }
        assertEquals(firsts.toString(), 3, firsts.size());
        // the list opens at the tapped promotion's row
        int sport = 0;
        while (!"Demo Sport".equals(((com.lormeno.twintv.data.entities.ContentItem2) rows.getAdapter().getItem(sport)).getTitle().toString()))
            sport++;
        for (long end = System.currentTimeMillis() + 10000; rows.getFirstVisiblePosition() != sport && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals(sport, rows.getFirstVisiblePosition());
    }
}
