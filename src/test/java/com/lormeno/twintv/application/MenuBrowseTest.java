package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: the main menu of the home screen lists the configured items the household may use; those
 * that do not fit open under "More". Recordings depend on the network recorder, which the demo
 * household has not bought, so that item is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBrowseTest {

    @Rule
    public StandInBackend backend = new StandInBackend();

    private static List<String> titles(ViewGroup items) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++)
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        return titles;
    }

    @Test
    public void theMenuShowsTheEntitledItemsAndMoreOpensTheRest() throws Exception {
        TwinTVBaseActivity home = (TwinTVBaseActivity) backend.home(true);

        ViewGroup items = StandInBackend.menuItems(home);
        List<String> shown = titles(items);
        assertEquals("More", shown.get(shown.size() - 1));
        items.getChildAt(items.getChildCount() - 1).performClick();
        Activity more = StandInBackend.next(home);

        List<String> all = new ArrayList<String>(shown.subList(0, shown.size() - 1));
        all.addAll(titles((ViewGroup) ((ScrollView) ((ViewGroup) more.findViewById(R.id.content)).getChildAt(0)).getChildAt(0)));
        List<String> expected = new ArrayList<String>();
        for (String title : new String[] { "Home", "Guide", "Movies", "Channels", "Highlights", "Settings" })
            expected.add(title);
        assertEquals(expected, all);
    }
}
