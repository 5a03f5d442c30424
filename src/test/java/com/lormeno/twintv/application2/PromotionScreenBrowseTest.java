package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.StartedApp;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: the menu's Highlights opens the promotions, one flipping column per catalog of the page. */
@RunWith(RobolectricTestRunner.class)
public class PromotionScreenBrowseTest {

    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void theColumnsShowTheItemsOfTheirCatalogs() throws Exception {
        Activity promotions = StartedApp.openFromMenu((TwinTVBaseActivity) StartedApp.home(backend), "Highlights");

        assertTrue(promotions instanceof PromotionScreen);
        // the page's two catalogs fill the first two columns; each shows its first item
        FlippingCatalogView channels = (FlippingCatalogView) ((ViewGroup) promotions.findViewById(R.id.promo_catalog1)).getChildAt(0);
        assertEquals("TV channels", channels.getCatalog().getTitle().toString());
        // the current page and the pages beside it: the three channels
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < channels.getChildCount(); i++)
            shown.add(((TextView) channels.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        assertEquals(new HashSet<String>(Arrays.asList("Demo News", "Demo Kids", "Demo Sport")), shown);
        FlippingCatalogView apps = (FlippingCatalogView) ((ViewGroup) promotions.findViewById(R.id.promo_catalog2)).getChildAt(0);
        assertEquals("Apps", apps.getCatalog().getTitle().toString());
        assertEquals(0, ((ViewGroup) promotions.findViewById(R.id.promo_catalog3)).getChildCount());
    }
}
