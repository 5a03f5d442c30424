package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: "More" lists the menu items that did not fit in the menu bar. */
@RunWith(RobolectricTestRunner.class)
public class MenuMoreTest {

    @Test
    public void showsTheItemsHiddenBehindMore() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        List items = new ArrayList();
        for (int i = 0; i < 5; i++)
            items.add(new MenuItem2("m" + i, "menu" + i, "Menu " + i, null));
        int id = TwinTVBaseActivity.nextActionId();
        TwinTVBaseActivity.putPendingList(id, items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuMore.class)
                .putExtra("UiControls", id).putExtra("TO_BE_SHOWN", 2);

        MenuMore more = Robolectric.buildActivity(MenuMore.class, intent).create().get();

        ViewGroup list = (ViewGroup) ((ScrollView) ((ViewGroup) more.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("Menu 3", ((TextView) list.getChildAt(0).findViewById(R.id.menu_title)).getText().toString());
        assertEquals("Menu 4", ((TextView) list.getChildAt(1).findViewById(R.id.menu_title)).getText().toString());
    }
}
