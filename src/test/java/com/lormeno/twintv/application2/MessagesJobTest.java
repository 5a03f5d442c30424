package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ContentReference;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J22: the household's messages from the stand-in are listed (and no message opens by itself), a
 * tapped one is shown and marked read, and Delete after paging removes the message shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    /** Messages are a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /** Runs the main looper until the condition holds, for at most 10 s (background tasks run on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void messageIsListedReadAndDeleted() throws Exception {
        Activity home = backend.home(false);
        IViewHandler.getInstance().loadMessages();
        HMultiPane screen = (HMultiPane) StandInBackend.openFromMenu(home, "Messages");
        ListView list = (ListView) screen.catalogView;
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getCount());
        Message2 first = (Message2) screen.catalog.loadItems().get(0);
        assertFalse(first.isRead());
        assertEquals(2, IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());
        StandInBackend.tap(screen, list.getChildAt(0));
        HMultiPaneDetail detail = (HMultiPaneDetail) StandInBackend.next(screen);
        assertTrue(first.isRead());
        assertEquals(1, IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());

        // paged to the second message, its Delete removes that one and closes the detail
        detail.findViewById(R.id.catalog_next).performClick();
        StandInBackend.idle(300);
        detail.findViewById(R.id.item_button).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList(first), IViewHandler.getInstance().getItems(new ContentReference("zw:messages")));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(detail.isFinishing());
    }

    /** With no message, Messages opens on its placeholder text. */
    @Test
    public void noMessagesShowThePlaceholder() throws Exception {
        Activity home = backend.home(false);
        IViewHandler.getInstance().loadMessages();
        for (Object message : new java.util.ArrayList<Object>(IViewHandler.getInstance().getItems(new ContentReference("zw:messages"))))
            IViewHandler.getInstance().deleteMessage((Message2) message);
        HMultiPane messages = (HMultiPane) StandInBackend.openFromMenu(home, "Messages");
        assertEquals("No messages.", ((TextView) messages.catalogView.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }
}
