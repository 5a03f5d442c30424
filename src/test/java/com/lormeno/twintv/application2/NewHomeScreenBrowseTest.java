package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: after the login the start screen is the home screen; it shows a tile for each item of the
 * start catalog's current entry, the TV channels catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHomeScreenBrowseTest {

    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void theHomeScreenShowsATilePerItemOfTheCurrentCatalog() throws Exception {
        NewHomeScreen home = (NewHomeScreen) backend.home(true);

        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.content_items).getParent();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tiles.getChildCount(); i++)
            titles.add(((AbstractMediaItemView) tiles.getChildAt(i)).getItem().getTitle().toString());
        assertEquals(Arrays.asList("Demo News", "Demo Kids", "Demo Sport"), titles);
        // the title ends before the title bar's buttons
        TextView title = (TextView) home.findViewById(R.id.page_title);
        assertEquals("Home", title.getText().toString());
        assertTrue(title.getRight() <= home.findViewById(R.id.page_titlebar_buttons).getLeft());
        assertTrue(title.getPaint().measureText("Home") <= title.getWidth());
    }

    /** Back on a root screen over the home screen (a tile's day columns) returns to it: no second one opens. */
    @Test
    public void backOnTheDayColumnsOfATileReturnsToTheOpenHome() throws Exception {
        Activity home = backend.home(false);
        ItemActionsDialogTest.option(ItemActionsDialogTest.tile((ViewGroup) home.getWindow().getDecorView(), "Demo News"), "Days");
        Activity days = StandInBackend.next(home);

        days.onBackPressed();
        assertTrue(days.isFinishing());
        assertNull(shadowOf(days).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
