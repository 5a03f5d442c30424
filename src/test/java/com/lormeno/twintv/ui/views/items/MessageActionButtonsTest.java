/*
 * Opens the Messages screen on an extra-large screen and checks its detail pane and action
 * buttons. Messages are loaded before the screen opens. The first test checks the pane already
 * shows the first message, laid out, without a tap. The second taps the second row, finds one
 * Delete button, and shows that a long press deletes nothing. It then deletes both messages in
 * turn, and after each delete the pane shows the message left, then the list's placeholder. list
 * searches the window's view tree for the message ListView, and delete polls the handler's message
 * count.
 */
package com.lormeno.twintv.ui.views.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ContentReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J12 on a large screen: the shown message's actions are a list of buttons (the messages screen's
 * options: Delete); a long press on one runs nothing, a tap runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MessageActionButtonsTest {
    /** Messages are a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /**
     * Depth-first search returning the first ListView found. For a child group it searches once to
     * test and again to return the same result.
     */
    private static ListView list(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView)
                return (ListView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup && list((ViewGroup) group.getChildAt(i)) != null)
                return list((ViewGroup) group.getChildAt(i));
        }
        return null;
    }

    /** Messages opened from the menu shows the selected message in the pane at once, laid out, without a tap. */
    @Test
    public void thePaneShowsTheSelectedMessageWithoutATap() throws Exception {
        Activity home = backend.home(false);
        // Loading messages before opening the screen means the list and the pane have content at
        // once.
        IViewHandler.getInstance().loadMessages();
        HMultiPane messages = (HMultiPane) StandInBackend.openFromMenu(home, "Messages");
        // Idling 500 ms lets the pane lay out its child, so the width and height checks below are
        // meaningful.
        StandInBackend.idle(500);

        ViewGroup pane = (ViewGroup) messages.findViewById(R.id.detail);
        // Exactly one child with non-zero size shows the message was placed and laid out. Its
        // title must match the list's first row.
        assertEquals(1, pane.getChildCount());
        assertTrue(pane.getChildAt(0).getWidth() > 0 && pane.getChildAt(0).getHeight() > 0);
        TextView title = (TextView) pane.getChildAt(0).findViewById(R.id.item_title);
        assertEquals(((ContentItem2) list((ViewGroup) messages.getWindow().getDecorView()).getAdapter().getItem(0)).getTitle().toString(), title.getText().toString());
        assertTrue(title.getWidth() > 0);
    }

    private static String paneTitle(HMultiPane messages) {
        return ((TextView) messages.findViewById(R.id.detail).findViewById(R.id.item_title)).getText().toString();
    }

    /**
     * Taps the pane's first action button, then polls up to 100 rounds of 100 ms until the handler
     * holds exactly `left` messages. The extra 500 ms idle lets the list and pane refresh from the
     * change.
     */
    private static void delete(HMultiPane messages, int left) throws Exception {
        ((Button) ((LinearLayout) messages.findViewById(R.id.detail).findViewById(R.id.item_buttons)).getChildAt(0)).performClick();
        for (int i = 0; i < 100 && IViewHandler.getInstance().getItems(new ContentReference("zw:messages")).size() != left; i++)
            StandInBackend.idle(100);
        StandInBackend.idle(500);
    }

    /**
     * A finger's tap on a row shows its message with Delete; after a Delete the pane shows the
     * message left, which the next Delete removes, and then the list's placeholder.
     */
    @Test
    public void aLongPressOnAnActionButtonRunsNothingATapRunsIt() throws Exception {
        Activity home = backend.home(false);
        IViewHandler.getInstance().loadMessages();
        HMultiPane messages = (HMultiPane) StandInBackend.openFromMenu(home, "Messages");
        ListView list = list((ViewGroup) messages.getWindow().getDecorView());
        // The demo data holds two messages; both deletes below rely on that count.
        assertEquals(2, list.getAdapter().getCount());
        String second = ((ContentItem2) list.getAdapter().getItem(1)).getTitle().toString();
        // Tapping the second row shows that message, so the pane's title no longer matches the
        // first row, as it did before the tap.
        StandInBackend.tap(messages, list.getChildAt(1));
        assertEquals(second, paneTitle(messages));

        LinearLayout buttons = (LinearLayout) messages.findViewById(R.id.detail).findViewById(R.id.item_buttons);
        assertEquals(1, buttons.getChildCount());
        Button delete = (Button) buttons.getChildAt(0);
        assertEquals("Delete", delete.getText().toString());
        // performLongClick returns false when no long-click listener consumed the press. The
        // unchanged count below shows nothing was deleted.
        assertFalse(delete.performLongClick());
        assertEquals(2, IViewHandler.getInstance().getItems(new ContentReference("zw:messages")).size());

        delete(messages, 1);
        assertEquals(1, list.getAdapter().getCount());
        String first = ((ContentItem2) list.getAdapter().getItem(0)).getTitle().toString();
        assertEquals(first, paneTitle(messages));
        delete(messages, 0);
        // Once no messages are left, the adapter holds a single placeholder row titled No
        // messages., and the pane is emptied.
        assertEquals("No messages.", ((ContentItem2) list.getAdapter().getItem(0)).getTitle().toString());
        assertEquals(0, ((ViewGroup) messages.findViewById(R.id.detail)).getChildCount());
    }
}
