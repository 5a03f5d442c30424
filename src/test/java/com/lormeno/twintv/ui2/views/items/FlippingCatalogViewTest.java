/*
 * Binds a FlippingCatalogView to three promotion items through a factory that makes a TextView for
 * each item. The test flips once, stores the position through applyMap, and checks that a second
 * view bound with the same style map starts on the stored page. The style map carries the
 * positions map under positionStorage, so both views see the same map.
 */
package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a promotion column flips to its next item and comes back on the page it showed last. */
@RunWith(RobolectricTestRunner.class)
public class FlippingCatalogViewTest {

    @Test
    public void flipsForwardAndRestoresTheStoredPage() {
        final Context context = RuntimeEnvironment.getApplication();
        AppHelper.setAppContext(context);
        // Three promotions, p0 to p2, titled Promo 0 to Promo 2.
        List items = new ArrayList();
        for (int i = 0; i < 3; i++)
            items.add(new MenuItem2("p" + i, "promo" + i, "Promo " + i, null));
        Catalog catalog = new Catalog(items);
        // The factory ignores the recycled view and returns a new TextView showing the item's
        // title.
        ViewFactory factory = new ViewFactory() {
            @Override
            public View createView(View view, AppContext screen, ContentItem2 item, ItemLevel level, Map map, ViewGroup parent) {
                TextView text = new TextView(context);
                text.setText(item.getTitle());
                return text;
            }
        };
        Map positions = new HashMap();
        Map style = new HashMap();
        style.put("positionStorage", positions);
        AppContext request = new AppContext(null, catalog);

        FlippingCatalogView view = new FlippingCatalogView(context, null);
        view.bind(factory, request, catalog, ItemLevel.LEVEL2HEADER, style);
        // page 0 is the copy of the last item, so the first item is page 1
        assertEquals(1, view.getCurrentItem());
        // One flip moves from page 1 to page 2, the second item.
        view.flip();
        assertEquals(2, view.getCurrentItem());

        // applyMap is given the same positions map that style holds for the next view.
        view.applyMap(positions);
        FlippingCatalogView again = new FlippingCatalogView(context, null);
        again.bind(factory, request, catalog, ItemLevel.LEVEL2HEADER, style);
        // The new view starts on page 2, as the first one left it.
        assertEquals(2, again.getCurrentItem());
    }
}
