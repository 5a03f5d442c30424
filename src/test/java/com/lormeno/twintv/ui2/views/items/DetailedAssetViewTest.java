package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the detail card of a VOD asset shows the asset's title and description. */
@RunWith(RobolectricTestRunner.class)
public class DetailedAssetViewTest {

    @Before
    public void setUp() {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void boundAssetShowsTitleAndDescription() {
        Asset asset = new Asset("a1", "Heat");
        asset.setDescription("A heist goes wrong.");
        DetailedAssetView view = new DetailedAssetView(RuntimeEnvironment.getApplication(), false);
        view.bind(null, asset, ItemLevel.LEVEL2SEARCHITEM);

        String text = ((TextView) view.findViewById(R.id.item_info)).getText().toString();
        assertEquals("Heat\n\nA heist goes wrong.\n\n", text);
    }
}
