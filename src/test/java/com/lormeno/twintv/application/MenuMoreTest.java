package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: "More" lists the menu items that did not fit in the menu bar, the Messages item with its
 * unread count as the menu shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuMoreTest {
    /** The test's own data: the operator enables the messages bundle and the household holds its product. */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    @Test
    public void showsTheItemsHiddenBehindMore() throws Exception {
        Activity home = backend.home(false);
        IViewHandler.getInstance().loadMessages();
        ViewGroup menu = StandInBackend.menuItems((TwinTVBaseActivity) home);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        MenuMore more = (MenuMore) StandInBackend.next(home);

        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) more.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
        // the bar shows Home, Guide and More
        assertEquals("Movies", ((TextView) list.getChildAt(0).findViewById(R.id.menu_title)).getText().toString());
        ViewGroup messages = (ViewGroup) list.getChildAt(list.getChildCount() - 2);
        assertEquals("Messages", ((TextView) messages.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(2, ((ZWBadgeView) messages.findViewById(R.id.menubadge)).getCount());
    }

    @Test
    public void itsTitleIsTheMoreButtonsText() throws Exception {
        Activity home = backend.home(false);
        ViewGroup menu = StandInBackend.menuItems((TwinTVBaseActivity) home);
        View moreButton = menu.getChildAt(menu.getChildCount() - 1);
        moreButton.performClick();
        MenuMore more = (MenuMore) StandInBackend.next(home);

        TextView title = (TextView) more.findViewById(R.id.page_title);
        assertTrue(title.isShown());
        assertEquals(((TextView) moreButton.findViewById(R.id.menu_title)).getText().toString(), title.getText().toString());
    }
}
