package com.lormeno.twintv.application;

import static com.lormeno.twintv.application.PlayerTest.idleUntil;
import static com.lormeno.twintv.application.PlayerTest.openPlayer;
import static com.lormeno.twintv.application.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.ui.dialogs.PinDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J13, J24: a recording and a rated past event of the news channel (the shipped catch-up stream
 * template).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
public class PlayerEventTest {
    @Rule public StandInBackend backend = new StandInBackend();

    /**
     * Runs before every test, so each one starts logged in with a fresh handler registry.
     */
    @Before
    public void logIn() throws Exception {
        backend.login();
        // the login screen asked the registry before the handlers existed: a fresh one
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null);
    }

    @Test
    public void ratedEventAsksThePinRefusesAWrongOneAndPlaysOnTheRightOne() throws Exception {
        // The event carries rating 18 and ended an hour ago; both players below open the same
        // one-event catalog.
        Catalog events = new Catalog(list(pastNewsEvent(18, 1)));
        // The first player is kept so its state can be checked after the refusal.
        Player refused = openPlayer(events, 0, KeyAction.PLAY).get();
        enterPin("4321");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the player stays in pinRequired and nothing plays.
        assertEquals(PlayerState.pinRequired, refused.state);
        assertFalse(refused.videoView.isPlaying());

        // A second player for the same event asks for the PIN again, and the right PIN lets play()
        // reach playback.
        Player player = openPlayer(events, 0, KeyAction.PLAY).get();
        enterPin("1234");
        play(player);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void aProgrammeWhoseStreamCantBeHadShowsTheOperatorsMessage() throws Exception {
        // a month ago the stand-in's guide has no programme, so no stream: its decoder reports (4000,4002)
        ActivityController<Player> controller = openPlayer(new Catalog(list(pastNewsEvent(0, 30 * 24))), 0, KeyAction.PLAY);
        // Only the surface is brought up, not play(): playback never starts here, so waiting for
        // it would run into idleUntil's 20 second limit.
        PlayerTest.showSurface(controller.get());
        // The error dialog must be both created and showing before its message is read.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The stream could not be played.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // closed, so its periodic check does not run into the next test
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecordingPlaysItsChannelsStreamFromTheRecordedEvent() throws Exception {
        // the household's recordings as the recordings screen lists them; rec-1 is yesterday's evening news
        Catalog recordings = new Catalog(new ContentReference("zw:recordings?state=All"));
        // A linear search for rec-1; if it is absent, the index runs past the end and get() fails
        // the test with an exception. Each pass reloads the list, so it relies on the order
        // staying the same.
        int position = 0;
        while (!"rec-1".equals(((Recording) recordings.loadItems().get(position)).getId()))
            position++;
        Recording recording = (Recording) recordings.loadItems().get(position);
        Player player = openPlayer(recordings, position, KeyAction.PLAY).get();
        play(player);
        // A recording plays in its own mode even though its stream is the channel's.
        assertEquals(PlaybackMode.recording, player.playbackMode);
        // Appending "000" turns the event's start from seconds into milliseconds: a start of 3600
        // gives "...101.m3u8?start=3600000".
        assertEquals(backend.stub.getBaseUrl() + "/streams/101.m3u8?start=" + recording.getEvent().getStart() + "000",
                ReflectionHelpers.getField(player.videoView, "sourceUri").toString());
    }

    /**
     * Waits for a showing PinDialog, types the PIN and presses OK, then waits until the dialog is
     * gone. The last looper pass runs work posted after the dismissal, such as the toast, before
     * the caller asserts.
     */
    private static void enterPin(String pin) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing());
        PinDialog dialog = (PinDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.d_pincode_edit)).setText(pin);
        dialog.findViewById(R.id.d_pincode_ok).performClick();
        idleUntil(() -> !dialog.isShowing());
        ShadowLooper.idleMainLooper();
    }

    /** An event of the news channel of two hours that ended the given hours ago, as read from the guide database. */
    private static Event pastNewsEvent(int rating, int hoursAgo) {
        // The end time in whole seconds: with hoursAgo 1 it is an hour before now, and the start
        // lies two hours earlier. With hoursAgo 720 the event ended thirty days ago.
        int end = (int) (System.currentTimeMillis() / 1000) - hoursAgo * 3600;
        Event event = new Event("news-midday-1", "News at Noon", end - 2 * 3600, end, "News", rating, 288, null, null);
        // Channel 101, whose stream path the URL checks expect.
        event.setChannelId("101");
        event.setLink("zw:events/news-midday-1");
        return event;
    }

    /**
     * Wraps one item in a mutable list for the Catalog constructor.
     */
    private static List list(Object item) {
        List list = new ArrayList();
        list.add(item);
        return list;
    }
}
