/*
 * Checks which options an item's view offers. A detail screen is given three options: Play for
 * assets, Buy for assets in a single TVOD product, and Open for catalogs. Items from a free
 * product, a sold product and the sold catalog's first node are each bound to an ItemView, and the
 * titles it offers are compared.
 */
package com.lormeno.twintv.ui.views.items;

import static org.junit.Assert.assertEquals;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui2.views.items.ItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: an item offers the screen's actions that fit its kind and that the household may use. */
@RunWith(RobolectricTestRunner.class)
public class AvailableActionsTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /**
     * The title fills the three text arguments of MenuItem2 and of its Action. The ItemType and
     * KeyAction passed in are what the view matches against an item's kind.
     */
    private static MenuItem2 option(String title, ItemType source, KeyAction command) {
        MenuItem2 option = new MenuItem2(title, title, title, null);
        option.setAction(new Action(title, title, null, source, command, false));
        return option;
    }

    /** The titles of the options the item's view offers on the screen. */
    private static List offered(MenuGroup screen, Catalog catalog, ContentItem2 item) {
        // Binding at LEVEL2SEARCHITEM, position 0, with the screen and catalog as context, is what
        // getAvailableMenuItems filters by. The raw list keeps each option's title in screen
        // order.
        ItemView view = new ItemView(RuntimeEnvironment.getApplication(), null);
        view.bind(new AppContext(screen, catalog), item, ItemLevel.LEVEL2SEARCHITEM, 0, true);
        List titles = new ArrayList();
        for (Object option : view.getAvailableMenuItems())
            titles.add(((MenuItem2) option).getTitle());
        return titles;
    }

    @Test
    public void filmsTheHouseholdMayWatchArePlayedTheOthersBought() throws Exception {
        // Opening home logs in and loads the household before any content reference is resolved.
        backend.home(false);
        MenuGroup screen = new MenuGroup("detail", "Detail", "TDetailedMediaScrn");
        screen.setOptionItems(Arrays.asList(option("Play", ItemType.ASSET, KeyAction.PLAY),
                option("Buy", ItemType.ASSETINSINGLETVODPRODUCT, KeyAction.BUYPRODUCT),
                option("Open", ItemType.CATALOG, KeyAction.OPENITEM)));
        Catalog free = new Catalog(new ContentReference("zw:products/free-movies/assets"));
        Catalog sold = new Catalog(new ContentReference("zw:products/movies/assets"));
        // The first item of the movies product is itself a catalog, whose first film is the
        // rented-only title.
        Catalog newReleases = (Catalog) sold.loadItems().get(0);

        // River Song is in the free product; The Harbour is only rented out, and the household rented nothing
        assertEquals(Arrays.asList("Play"), offered(screen, free, free.loadItems().get(0)));
        // The household rented nothing, so of the asset options only Buy applies.
        assertEquals(Arrays.asList("Buy"), offered(screen, newReleases, newReleases.loadItems().get(0)));
        // a node of the catalog is opened, not played
        assertEquals(Arrays.asList("Open"), offered(screen, sold, sold.loadItems().get(0)));
    }
}
