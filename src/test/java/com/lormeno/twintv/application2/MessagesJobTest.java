package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J22: the household's messages from the stand-in are listed (and no message opens by itself), a
 * tapped one is shown and marked read, and Delete after paging removes the message shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /** Runs the main looper until the condition holds, for at most 10 s (background tasks run on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void messageIsListedReadAndDeleted() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        backend.login();
        com.lormeno.twintv.data2.handlers.TestHouseholdHandler.uninstall();
        IViewHandler.getInstance().loadMessages();
        Catalog messages = new Catalog(new ContentReference("zw:messages"));
        Action open = new Action("OpenMessages", null, KeyAction.OPENITEM, false);
        open.setScreen(new MenuGroup("screen-messages", "Messages", "THMultiPane"));
        open.setContent(messages);
        open.execute(null, new ActionEvent(EventCategory.ui, "OpenMessages"), null);
        Intent started = shadowOf(AppHelper.getActivity()).getNextStartedActivity();
        HMultiPane screen = Robolectric.buildActivity(HMultiPane.class, started).setup().get();
        ListView list = (ListView) screen.catalogView;
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getCount());
        Message2 first = (Message2) screen.catalog.loadItems().get(0);
        assertFalse(first.isRead());
        assertEquals(2, IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());
        list.performItemClick(list.getChildAt(0), 0, 0);
        HMultiPaneDetail detail = Robolectric.buildActivity(HMultiPaneDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(first.isRead());
        assertEquals(1, IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());

        // paged to the second message, Delete (run on the shown item's state, as its button does) removes that one
        detail.findViewById(R.id.catalog_next).performClick();
        new Action("Delete", null, KeyAction.DELETEMESSAGE, false).execute(detail.getCurrentScreen(), new ActionEvent(EventCategory.ui, "Delete"), null);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList(first), IViewHandler.getInstance().getItems(new ContentReference("zw:messages")));
        assertEquals(1, list.getAdapter().getCount());
    }
}
