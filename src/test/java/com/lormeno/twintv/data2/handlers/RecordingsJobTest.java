package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.Recording;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J15: recording tomorrow's evening news from its action lists it and takes its two hours off the
 * household's 600 minutes; deleting it gives them back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Tomorrow's event of the guide's channel in the slot, from the app's guide, selected in its channel. */
    private static AppContext tomorrow(String channelId, String slot) {
        ContentReference channelRef = new ContentReference("zw:channels/" + channelId);
        Channel channel = (Channel) HandlerRegistry.getInstance().getContentHandlers(channelRef)[0].getItems(channelRef).get(0);
        Time day = new Time();
        day.setToNow();
        day.monthDay++;
        day.normalize(false);
        AppContext context = new AppContext((MenuGroup) null, channel);
        List<ContentItem2> events = channel.loadItems();
        for (int i = 0; i < events.size(); i++)
            if (events.get(i).getId().equals(slot + "-" + day.format("%Y%m%d")))
                context.setPosition(i);
        return context;
    }

    @Test
    public void recordingIsCreatedListedWithTheNewQuotaAndDeleted() throws Exception {
        backend.home(true);
        IViewHandler handler = IViewHandler.getInstance();
        // The steps the nPVR feature schedules: the first sync of the list and the quota.
        IViewHandler.syncRecordings(handler, false);
        handler.updateRecordingQuota();
        assertEquals(60, handler.getFreeDiskSpace());

        AppContext context = tomorrow("101", "news-evening");
        Event news = (Event) context.getItem();

        new Action("Record", null, KeyAction.CREATERECORDING, false).execute(context, new ActionEvent(EventCategory.ui, "Record"), null);
        await(() -> handler.getRecording(news) != null);
        Recording recording = handler.getRecording(news);
        assertNotNull(recording);
        assertEquals(recording.getId(), ((Recording) handler.getItems(new ContentReference("zw:recordings/" + recording.getId())).get(0)).getId());
        assertEquals(40, handler.getFreeDiskSpace());

        new Action("Delete", null, KeyAction.DELETERECORDING, false).execute(context, new ActionEvent(EventCategory.ui, "Delete"), null);
        await(() -> handler.getRecording(news) == null);
        assertNull(handler.getRecording(news));
        assertEquals(60, handler.getFreeDiskSpace());
    }

    /** Error path: the back end refuses a recording beyond the quota, and its message is shown in a dialog. */
    @Test
    public void recordingBeyondTheQuotaShowsTheServersMessage() throws Exception {
        backend.home(true);
        IViewHandler.syncRecordings(IViewHandler.getInstance(), false);
        // seven hours of lullabies, more than the household's space left
        AppContext context = tomorrow("102", "kids-night");
        Event marathon = (Event) context.getItem();

        new Action("Record", null, KeyAction.CREATERECORDING, false).execute(context, new ActionEvent(EventCategory.ui, "Record"), null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("There is not enough recording space left.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(IViewHandler.getInstance().getRecording(marathon));
    }

    @Test
    public void aDeletedRecordingLookedUpByItsIdIsGoneNotReplacedByTheOthers() throws Exception {
        // The user deletes tomorrow's Dragon Valley recording: opened again by its id it is gone, not the other recordings in its place.
        backend.home(true);
        IViewHandler handler = IViewHandler.getInstance();
        IViewHandler.syncRecordings(handler, false);
        AppContext context = tomorrow("102", "kids-movie");
        Recording movie = handler.getRecording((Event) context.getItem());
        assertEquals(1, handler.getItems(new ContentReference("zw:recordings/" + movie.getId())).size());

        new Action("Delete", null, KeyAction.DELETERECORDING, false).execute(context, new ActionEvent(EventCategory.ui, "Delete"), null);
        await(() -> handler.getRecording(movie.getEvent()) == null);
        assertEquals(0, handler.getItems(new ContentReference("zw:recordings/" + movie.getId())).size());
    }
}
