/*
 * Reaches the Player the way a user does: a screen is opened from the home menu, a cell on it is
 * clicked, and the Player is built from the intent that screen started. The PlayerTest helpers
 * then wait for playback, and each test checks the playback mode and the stream address set on the
 * video view, which is read by reflection. The guide tests move its first day to yesterday, so the
 * programmes they tap have already ended and play from their start. The tests also read the view
 * handler's currentPlay record by reflection and wait, after the player is destroyed, until its
 * end time is set. Each test destroys its Player controller so no periodic check runs into the
 * next test.
 */
package com.lormeno.twintv.application;

import static com.lormeno.twintv.application.PlayerTest.idleUntil;
import static com.lormeno.twintv.application.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * J13 and J14 from the screens: a channel tapped in the channel grid plays, a finished programme
 * tapped in a channel's start-over list or in the guide's row plays from its start, through the
 * shipped configuration's OK actions (its channels' stream template takes a programme's start; a
 * channel played live goes without it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
public class PlayerRouteTest {
    @Rule public StandInBackend backend = new StandInBackend();

    @Test
    public void aChannelTappedInTheGridPlaysTheStandInStreamLogsItAndStopsOnBack() throws Exception {
        // Opens the grid from the home's menu by the item's title.
        Activity grid = StandInBackend.openFromMenu(backend.home(true), "Channels");
        // The second cell of the grid, whose channel streams as 102.
        AbstractMediaItemView kids = (AbstractMediaItemView) ((GridView) grid.findViewById(R.id.page_gridview)).getChildAt(1);
        // the cell takes its action after its first drawing
        kids.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Lets what the drawing posted run before the click.
        StandInBackend.idle(300);
        kids.performClick();

        // The Player is built from the intent the click started on the grid.
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, shadowOf(grid).getNextStartedActivity()).setup();
        Player player = controller.get();
        play(player);
        // A channel played live has no start parameter in its stream address.
        assertEquals(backend.stub.getBaseUrl() + "/streams/102.m3u8", ReflectionHelpers.getField(player.videoView, "sourceUri").toString());
        assertEquals(PlaybackMode.live, player.playbackMode);
        // The play record the view handler holds; its asset must be the tapped channel, matched by
        // URI.
        Object logged = ReflectionHelpers.getField(IViewHandler.getInstance(), "currentPlay");
        assertEquals(kids.getItem().getUri(), ((ContentItem2) ReflectionHelpers.getField(logged, "asset")).getUri());

        // Empties the grid's queue of started intents, so the check after back sees only what back
        // itself started.
        while (shadowOf(grid).getNextStartedActivity() != null) { }
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // back to the grid under it, with no new Home
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Destroying the controller must stop playback and close the play record.
        controller.pause().stop().destroy();
        assertFalse(player.videoView.isPlaying());
        // The record's end time stays at zero until the play is logged as ended, so this waits,
        // with a 20 second limit, for it to become positive.
        idleUntil(() -> ((Date) ReflectionHelpers.getField(logged, "endTime")).getTime() > 0);
    }

    @Test
    public void aFinishedProgrammeOfTheStartOverListPlaysFromItsStart() throws Exception {
        // its first day is then yesterday, whose programmes have all finished at any hour
        Preferences.setValue("epg.days.offset", "-1");
        // The guide opens on the day the offset chose.
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(true), "Guide");
        // The start-over dialog is opened with the helper from the guide browse tests.
        android.app.Dialog startOver = EpgOverviewBrowseTest.openStartOver(guide);
        // Picks the dialog's first day, which the offset makes yesterday.
        startOver.findViewById(R.id.d_startover_day1).performClick();
        // Gives the dialog time to load that day's programmes.
        StandInBackend.idle(1500);
        ListView list = (ListView) startOver.findViewById(R.id.d_popover_list);
        AbstractMediaItemView finished = null;
        // Stops at the first past Event; if there is none, finished stays null and
        // playsFromItsStart fails on it.
        for (int i = 0; finished == null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Event && ((Event) item).isPast())
                finished = (AbstractMediaItemView) list.getAdapter().getView(i, null, list);
        }
        // The guide is the screen whose started intent holds the Player.
        playsFromItsStart(guide, finished);
    }

    @Test
    public void aFinishedProgrammeTappedInTheGuidesRowPlaysFromItsStart() throws Exception {
        // the guide starts yesterday, whose programmes have all finished
        Preferences.setValue("epg.days.offset", "-1");
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(true), "Guide");
        // The first channel row's horizontal list of programmes.
        AdapterView row = (AdapterView) ((android.view.ViewGroup) guide.findViewById(R.id.page_listview))
                .getChildAt(0).findViewById(R.id.row_horizontallistview);
        // A view built with no convertView stands for the row's first programme, which starts
        // yesterday.
        playsFromItsStart(guide, (AbstractMediaItemView) row.getAdapter().getView(0, null, row));
    }

    @Test
    public void leavingACatchUpOfTheDayColumnsStopsItsPlayOnceTheChannelsProgrammesWereReset() throws Exception {
        // Three days with the first one yesterday, so the day columns include a finished day.
        Preferences.setValue("epg.days", "3");
        Preferences.setValue("epg.days.offset", "-1");
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(true), "Guide");
        // The channel cell at the head of the guide's first row.
        View channel = ((android.view.ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0).findViewById(R.id.epgchannelview);
        // the cell takes its action after its first drawing
        channel.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Lets what the drawing posted run before the click.
        StandInBackend.idle(300);
        channel.performClick();
        // The day-columns screen the channel click started.
        Activity columns = StandInBackend.next(guide);
        // the news channel's first programme of yesterday, under the day column's title
        android.view.ViewGroup yesterday = (android.view.ViewGroup) ((android.view.ViewGroup) ((AdapterView) columns.findViewById(R.id.content_items)).getChildAt(0)).getChildAt(1);
        ((android.view.ViewGroup) yesterday.getChildAt(0)).getChildAt(0).performClick();

        // The Player is built from the intent the columns screen started.
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, shadowOf(columns).getNextStartedActivity()).setup();
        Player player = controller.get();
        play(player);
        // A finished programme plays as catch-up.
        assertEquals(PlaybackMode.catchUp, player.playbackMode);
        // Kept so the wait below can see its end time.
        Object logged = ReflectionHelpers.getField(IViewHandler.getInstance(), "currentPlay");
        // the channel's row leaves the columns, which reset its programmes
        ((EpgChannelView) columns.findViewById(R.id.epgchannelview)).refreshChannel();
        // Back after the reset must still end the play.
        player.onBackPressed();
        // The record's end time must be set even though the channel's programmes were reset while
        // it played.
        controller.pause().stop().destroy();
        idleUntil(() -> ((Date) ReflectionHelpers.getField(logged, "endTime")).getTime() > 0);
    }

    /**
     * Clicks a finished programme's view and builds the Player from the screen's next started
     * intent. It checks that the Player plays that event, in catch-up mode, from its start.
     */
    private void playsFromItsStart(Activity screen, AbstractMediaItemView finished) throws Exception {
        finished.performClick();

        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, shadowOf(screen).getNextStartedActivity()).setup();
        Player player = controller.get();
        play(player);
        // The view's item is the event the click played.
        Event event = (Event) finished.getItem();
        assertEquals(event.getId(), player.getCurrentItem().getId());
        assertEquals(PlaybackMode.catchUp, player.playbackMode);
        // The start in seconds followed by "000" gives milliseconds: a start of 7200 gives
        // "...101.m3u8?start=7200000".
        assertEquals(backend.stub.getBaseUrl() + "/streams/101.m3u8?start=" + event.getStart() + "000",
                ReflectionHelpers.getField(player.videoView, "sourceUri").toString());
        // closed, so its periodic check does not run into the next test
        controller.pause().stop().destroy();
    }
}
