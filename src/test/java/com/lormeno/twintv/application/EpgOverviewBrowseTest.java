/*
 * Robolectric tests of the programme guide opened from the menu, run against the StandInBackend
 * rule, whose news channel follows the daily schedule in NEWS. Helpers open the guide, tap the
 * first row's channel cell to reach the day columns, and find the news row's selected event and
 * its x on screen. Others pick the first detail card beside a row's header and open the start-over
 * dialog from the catch-up button. Each test follows one route, such as day columns, detail rows,
 * reminders, live playback or the start-over list. Where data arrives later, a test polls with
 * StandInBackend.idle up to a deadline before asserting.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.google.android.gms.wearable.Watch;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest;
import com.lormeno.twintv.ui.dialogs.StartOverDialog;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.wear.WearService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J4 and J7: the menu opens the guide, whose rows show each channel's events from the stand-in's
 * guide; from its rows: J9 a channel opens the day columns (where a cell reminded of shows its mark, offers no
 * second Remind but removing the reminder), J10 an event opens the detail rows, J14 a channel's
 * catch-up button opens the start-over list of its events.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgOverviewBrowseTest {

    /** Reminders are a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fReminders.status=disabled", "fReminders.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /** The news channel's daily schedule in the stand-in's programmes.txt: start hour, title. */
    private static final Object[][] NEWS = { { 0, "Night News" }, { 6, "Morning News" }, { 9, "News at Noon" },
            { 13, "News Magazine" }, { 18, "Evening News" }, { 20, "Late Debate" } };

    /**
     * Finds the NEWS title on air at a time in seconds. Slots are in rising start hour, so the
     * last slot whose hour is at or below the local hour wins. For example, 14:30 passes 0, 6, 9
     * and 13 and gives News Magazine. Slot 0 always matches, so the result is never null.
     */
    private static String newsAt(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        String title = null;
        for (Object[] slot : NEWS)
            if (calendar.get(Calendar.HOUR_OF_DAY) >= (Integer) slot[0])
                title = (String) slot[1];
        return title;
    }

    private static Event selectedNewsEvent(EpgOverview guide) {
        View newsRow = ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0);
        CatalogAdapter events = (CatalogAdapter) ((android.widget.Adapter) ((it.sephiroth.android.library.widget.HListView)
                newsRow.findViewById(R.id.row_horizontallistview)).getAdapter());
        // Event start and end are in seconds, so the millisecond time is divided by 1000 before
        // the adapter looks it up.
        long time = guide.selectedTime.toMillis(false) / 1000L;
        return (Event) events.getItem(events.getPositionForTime(time));
    }

    /** Where the selected time lies in the news row, from the screen's left: under the now line's place, the middle. */
    private static long selectedTimeX(EpgOverview guide) {
        it.sephiroth.android.library.widget.HListView row = (it.sephiroth.android.library.widget.HListView)
                newsRow(guide).findViewById(R.id.row_horizontallistview);
        long time = guide.selectedTime.toMillis(false) / 1000L;
        int position = ((CatalogAdapter) row.getAdapter()).getPositionForTime(time);
        Event event = (Event) row.getAdapter().getItem(position);
        // The x is the row's left edge, plus the left of the event's cell, plus the minutes
        // already past in the event times the pixels per minute. The cell's child index is its
        // adapter position minus the first visible position. Integer division drops leftover
        // seconds, so 25 min 40 s into an event at 4 px per minute adds 100.
        return row.getLeft() + row.getChildAt(position - row.getFirstVisiblePosition()).getLeft()
                + (time - event.getStart()) / 60 * com.lormeno.twintv.ui.display.DisplayUtils.getMinutesPixelSize();
    }

    private static EpgOverview guide(StandInBackend backend) throws Exception {
        // The other form, home(false), is used only by the tests that open a screen before the
        // guide's data has arrived.
        return (EpgOverview) StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(true), "Guide");
    }

    /** The first row of the guide: the news channel. */
    private static ViewGroup newsRow(Activity guide) {
        // getChildAt(0) is the first visible child, so this is the news row only while the list is
        // scrolled to its top.
        return (ViewGroup) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0);
    }

    /** Taps the news channel's cell in the guide and returns the day columns it opens. */
    public static Activity dayColumns(Activity guide) throws Exception {
        View channel = newsRow(guide).findViewById(R.id.epgchannelview);
        // the cell takes its action after its first drawing
        channel.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Lets the main looper run what the drawing scheduled, so the click that follows is taken.
        StandInBackend.idle(300);
        channel.performClick();
        return StandInBackend.next(guide);
    }

    /** The first card of a detail row that shows beside the row's header (which lies over the list's left padding). */
    private static AbstractMediaItemView firstCard(ViewGroup cards) {
        // Walks the children from last to first and overwrites each time, so it ends on the
        // lowest-index child whose right edge passes the left padding. Cards lying wholly under
        // the header are skipped, and null is returned when no card qualifies.
        View first = null;
        for (int i = cards.getChildCount() - 1; i >= 0; i--)
            if (cards.getChildAt(i).getRight() > cards.getPaddingLeft())
                first = cards.getChildAt(i);
        return (AbstractMediaItemView) first;
    }

    /** Opens the start-over list through the news channel's catch-up button, joined after the cell's first drawing. */
    static Dialog openStartOver(EpgOverview guide) throws Exception {
        View channel = newsRow(guide).findViewById(R.id.epgchannelview);
        channel.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        StandInBackend.idle(300);
        channel.findViewById(R.id.epgchannelview_btn_catchup).performClick();
        // The longer idle gives the dialog time to show and load its list before getLatestDialog
        // picks it up.
        StandInBackend.idle(1500);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aChannelOpensItsDayColumnsFromYesterdayToTomorrow() throws Exception {
        // Three days starting one day back are expected to give yesterday, today and tomorrow as
        // the three columns.
        Preferences.setValue("epg.days", "3");
        Preferences.setValue("epg.days.offset", "-1");
        EpgOverview guide = guide(backend);
        Activity columns = dayColumns(guide);

        assertTrue(columns instanceof ColumnDetail);
        // content's first child holds the channel rows; its first child is the news row.
        ViewGroup news = (ViewGroup) ((ViewGroup) ((ViewGroup) columns.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
        android.widget.Adapter days = ((android.widget.AdapterView) news.findViewById(R.id.content_items)).getAdapter();
        assertEquals(3, days.getCount());
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Starts at yesterday's local midnight and moves on one day for each column checked below.
        midnight.add(Calendar.DAY_OF_MONTH, -1);
        for (int day = 0; day < 3; day++) {
            List events = ((Catalog) days.getItem(day)).getItems();
            // each column holds the whole daily schedule of that day, from midnight on
            assertEquals(NEWS.length, events.size());
            for (int i = 0; i < NEWS.length; i++)
                assertEquals(NEWS[i][1], ((Event) events.get(i)).getTitle());
            // Each column's first event is the 0-hour Night News slot, so it starts exactly at
            // that day's midnight.
            assertEquals(midnight.getTimeInMillis() / 1000L, ((Event) events.get(0)).getStart());
            midnight.add(Calendar.DAY_OF_MONTH, 1);
        }
        // every channel's row shows its days, each with its events
        ViewGroup rows = (ViewGroup) ((ViewGroup) columns.findViewById(R.id.content)).getChildAt(0);
        for (int row = 0; row < rows.getChildCount(); row++) {
            android.widget.AdapterView channelDays = (android.widget.AdapterView) rows.getChildAt(row).findViewById(R.id.content_items);
            // Rows below the first may get their adapter later, so each one is polled for up to 10
            // s.
            for (long end = System.currentTimeMillis() + 10000; channelDays.getAdapter() == null && System.currentTimeMillis() < end; )
                StandInBackend.idle(100);
            assertEquals(3, channelDays.getAdapter().getCount());
            for (int day = 0; day < 3; day++)
                assertTrue(((Catalog) channelDays.getAdapter().getItem(day)).getItems().size() > 0);
        }
    }

    @Test
    public void nextMovesTheDayColumnsARowOnUpToTheLastChannels() throws Exception {
        Activity columns = dayColumns(guide(backend));
        ListView rows = (ListView) columns.findViewById(R.id.page_listview);
        // Three channel rows, so the right arrow is pressed twice; each press should scroll one
        // row further and align that row with the top of the list.
        assertEquals(3, rows.getCount());
        for (int row = 1; row < rows.getCount(); row++) {
            columns.findViewById(R.id.page_catalogspinner_right).performClick();
            StandInBackend.idle(300);
            // the row fills the list from its top
            assertEquals(row, rows.getFirstVisiblePosition());
            assertEquals(0, rows.getChildAt(0).getTop());
        }
        View sport = rows.getChildAt(0);
        // The last row's channel cell may be bound late, so it is polled for before its title is
        // read.
        for (long end = System.currentTimeMillis() + 10000; sport.findViewById(R.id.epgchannelview) == null && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals("Demo Sport", ((AbstractMediaItemView) sport.findViewById(R.id.epgchannelview)).getItem().getTitle().toString());
        // After the last channel reaches the top, the right arrow is disabled.
        assertFalse(columns.findViewById(R.id.page_catalogspinner_right).isEnabled());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theDayColumnsAreHeadedByTheirDays() throws Exception {
        // The xlarge-land qualifier is used here because the headings are read from the columns'
        // column_title views.
        Activity columns = dayColumns(guide(backend));
        ViewGroup days = (ViewGroup) columns.findViewById(R.id.content_items);
        android.text.format.Time day = new android.text.format.Time();
        day.setToNow();
        String[] words = { "Today", "Tomorrow" };
        // Each heading is the word, then ": ", then the day in DAY_DATE form, for today and then
        // tomorrow.
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i] + ": " + com.lormeno.twintv.ui.display.DateFormatter.format(day, com.lormeno.twintv.ui.display.DateFormats.DAY_DATE),
                    ((TextView) days.getChildAt(i).findViewById(R.id.column_title)).getText().toString());
            // normalize rolls an overflowed day into the next month, so 31 plus one becomes the
            // 1st of the following month.
            day.monthDay++;
            day.normalize(false);
        }
    }

    @Test
    public void aComingEventOpensTheDetailRowsOfTheChannelsAtItsTime() throws Exception {
        // the detail's days reach the day after the event's, which may be tomorrow's
        Preferences.setValue("epg.days", "3");
        EpgOverview guide = guide(backend);
        it.sephiroth.android.library.widget.HListView row = (it.sephiroth.android.library.widget.HListView)
                newsRow(guide).findViewById(R.id.row_horizontallistview);
        // the news channel's next programme (one on now plays)
        int next = ((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L) + 1;
        AbstractMediaItemView cell = (AbstractMediaItemView) row.getAdapter().getView(next, null, row);
        Event event = (Event) cell.getItem();
        cell.performClick();
        Activity detail = StandInBackend.next(guide);

        assertTrue(detail instanceof com.lormeno.twintv.application2.DetailScreen);
        // one row per channel of the guide, each headed by its channel and showing its events
        ViewGroup rows = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.content)).getChildAt(0);
        // One row for each of the three channels in the guide.
        assertEquals(3, ((android.widget.AdapterView) rows).getAdapter().getCount());
        ViewGroup news = (ViewGroup) rows.getChildAt(0);
        assertEquals("Demo News", ((AbstractMediaItemView) news.findViewById(R.id.epgchannelview)).getItem().getTitle().toString());
        // the channel cell lies over the list's left padding, beside the cards
        ViewGroup cards = (ViewGroup) news.findViewById(R.id.content_items);
        // The header is exactly as wide as the left padding, which is why firstCard treats a card
        // whose right edge passes the padding as the first one shown.
        assertEquals(cards.getPaddingLeft(), news.findViewById(R.id.epgchannelview).getWidth());
        // the row moves to the tapped programme, on its day, once its events are there
        AbstractMediaItemView first = null;
        // The loop's update step idles 100 ms and its body looks the first card up again, until it
        // is the tapped event or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; (first == null || !event.getId().equals(first.getItem().getId()))
                && System.currentTimeMillis() < end; StandInBackend.idle(100))
            first = firstCard(cards);
        assertEquals(event.getTitle(), ((Event) first.getItem()).getTitle());
        assertEquals(event.getStart(), ((Event) first.getItem()).getStart());
        assertEquals(com.lormeno.twintv.ui.display.DateFormatter.format(event.getStartTime(), com.lormeno.twintv.ui.display.DateFormats.DAY_SPINNER),
                ((TextView) detail.findViewById(R.id.page_timemenu)).getText().toString());

        // the day's arrow moves the row a whole day on, to the same programme, and the label to that day
        android.text.format.Time nextDay = new android.text.format.Time(event.getStartTime());
        nextDay.monthDay++;
        nextDay.normalize(false);
        detail.findViewById(R.id.page_dayspinner_right).performClick();
        // The row should land on the same programme a day later; its start is compared with
        // nextDay turned into seconds.
        for (long end = System.currentTimeMillis() + 10000; ((Event) first.getItem()).getStart() != nextDay.toMillis(false) / 1000L
                && System.currentTimeMillis() < end; StandInBackend.idle(100))
            first = firstCard(cards);
        assertEquals(nextDay.toMillis(false) / 1000L, ((Event) first.getItem()).getStart());
        assertEquals(com.lormeno.twintv.ui.display.DateFormatter.format(nextDay, com.lormeno.twintv.ui.display.DateFormats.DAY_SPINNER),
                ((TextView) detail.findViewById(R.id.page_timemenu)).getText().toString());
    }

    @Test
    public void anEventOfTheDayColumnsOpensItsChannelsDetailRowAtIt() throws Exception {
        EpgOverview guide = guide(backend);
        Activity columns = dayColumns(guide);
        // the Detail option of today's last programme (a tap on one to come runs it too)
        AbstractMediaItemView cell = com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest.tile((ViewGroup) columns.getWindow().getDecorView(), "Late Debate");
        com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest.option(cell, "Detail");
        Activity detail = StandInBackend.next(columns);

        // the channel's row, under the day spinner, reaches the tapped programme
        ViewGroup cards = (ViewGroup) detail.findViewById(R.id.content_items);
        // Polls until the first card beside the header is the tapped event or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; (firstCard(cards) == null || !cell.getItem().getId().equals(firstCard(cards).getItem().getId()))
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals(cell.getItem().getId(), firstCard(cards).getItem().getId());
        assertEquals(com.lormeno.twintv.ui.display.DateFormatter.format(((Event) cell.getItem()).getStartTime(), com.lormeno.twintv.ui.display.DateFormats.DAY_SPINNER),
                ((TextView) detail.findViewById(R.id.page_timemenu)).getText().toString());
    }

    @Test
    public void theDetailOfADayColumnsCellGoesBackToTheColumns() throws Exception {
        Activity columns = dayColumns(guide(backend));
        AbstractMediaItemView cell = ItemActionsDialogTest.tile((ViewGroup) columns.getWindow().getDecorView(), "Late Debate");
        ItemActionsDialogTest.option(cell, "Detail");
        // the detail closes onto the columns, with no new Home opened over them
        backClosesWithNoScreenStarted(StandInBackend.next(columns));
    }

    @Test
    public void theDetailOfAGuideProgrammeGoesBackToTheGuide() throws Exception {
        EpgOverview guide = guide(backend);
        it.sephiroth.android.library.widget.HListView row = (it.sephiroth.android.library.widget.HListView)
                newsRow(guide).findViewById(R.id.row_horizontallistview);
        // the news channel's next programme opens its detail
        int next = ((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L) + 1;
        row.getAdapter().getView(next, null, row).performClick();
        // the detail closes onto the guide, with no new Home opened over it
        backClosesWithNoScreenStarted(StandInBackend.next(guide));
    }

    /** The detail shows Back, and Back closes it with no other screen started. */
    private static void backClosesWithNoScreenStarted(Activity detail) {
        View back = detail.findViewById(R.id.page_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(detail.isFinishing());
        // No next started activity means pressing Back only finished the detail screen and opened
        // nothing over it.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aCellOfTheDayColumnsOffersNoSecondRemindAndKeepsOneReminder() throws Exception {
        Activity columns = dayColumns(guide(backend));
        // tomorrow's first programme, always to come
        AbstractMediaItemView cell = ItemActionsDialogTest.tile((ViewGroup) ((ViewGroup) columns.findViewById(R.id.content_items)).getChildAt(1), "Night News");
        ItemActionsDialogTest.option(cell, "Remind");
        StandInBackend.idle(300);
        // Once the reminder is set, the cell's options no longer offer Remind.
        assertFalse(ItemActionsDialogTest.titles(ItemActionsDialogTest.actions(cell)).contains("Remind"));
        // the watch's Remind of the same programme stores no second one
        Robolectric.buildService(WearService.class).create().get().onMessageReceived(
                Watch.message("/setReminder", cell.getItem().getUri() + "CHANNELCONTENTREFERENCE:zw:channels/101"));
        // The watch message's data is the event URI followed by the channel reference. A count of
        // one reminder shows the repeated request added no duplicate.
        assertEquals(1, HandlerRegistry.getInstance().getReminderHandlers()[0].getReminders().size());
    }

    @Test
    public void theProgrammeOnAirInTheDayColumnsPlaysItsChannelLive() throws Exception {
        Activity columns = dayColumns(guide(backend));
        // today's column of the news channel, with the programme on now
        ViewGroup today = (ViewGroup) ((ViewGroup) columns.findViewById(R.id.content_items)).getChildAt(0);
        // newsAt of the current time names the programme on air now in today's column.
        ItemActionsDialogTest.tile(today, newsAt(System.currentTimeMillis() / 1000L)).performClick();

        Player player = (Player) StandInBackend.next(columns);
        assertEquals("Demo News", player.getCurrentItem().getTitle().toString());
        // Tapping the current programme should play the channel in live mode, not open a detail.
        assertEquals(PlaybackMode.live, player.playbackMode);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aRemindedCellOffersToRemoveTheReminder() throws Exception {
        Activity columns = dayColumns(guide(backend));
        // tomorrow's morning news, always to come
        AbstractMediaItemView cell = ItemActionsDialogTest.tile((ViewGroup) ((ViewGroup) columns.findViewById(R.id.content_items)).getChildAt(1), "Morning News");
        // The icon container is found before Remind, so the checks below see how the same view
        // changes.
        ViewGroup icons = (ViewGroup) cell.findViewById(R.id.event_icons);
        ItemActionsDialogTest.option(cell, "Remind");
        StandInBackend.idle(300);
        // the cell shows its mark at once, and drops it with the reminder
        assertEquals(1, icons.getChildCount());
        // The single icon must be made from the reminder drawable resource.
        assertEquals(R.drawable.icon_info_reminder, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        ItemActionsDialogTest.option(cell, "Remove reminder");
        StandInBackend.idle(300);
        assertEquals(0, icons.getChildCount());
        // After removal the handler holds no reminder for the event, and the option list offers
        // Remind again.
        assertNull(HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) cell.getItem()));
        assertTrue(ItemActionsDialogTest.titles(ItemActionsDialogTest.actions(cell)).contains("Remind"));
    }

    @Test
    public void theCellsOfARowBelowTheFirstActOnThatRowsChannel() throws Exception {
        Preferences.setValue("epg.days", "3");
        EpgOverview guide = guide(backend);
        // Child 2 is the third channel row, so each screen opened from it should start at list
        // position 2.
        ViewGroup last = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(2);
        AbstractMediaItemView channel = (AbstractMediaItemView) last.findViewById(R.id.epgchannelview);
        it.sephiroth.android.library.widget.HListView row = (it.sephiroth.android.library.widget.HListView) last.findViewById(R.id.row_horizontallistview);
        int now = ((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L);

        // the programme on now plays the row's channel
        row.getAdapter().getView(now, null, row).performClick();
        // The programme on now should play this row's channel, not the news channel of the first
        // row.
        assertEquals(channel.getItem().getId(), ((Player) StandInBackend.next(guide)).getCurrentItem().getId());
        // the programme to come opens the detail rows at the row's channel
        row.getAdapter().getView(now + 1, null, row).performClick();
        ListView rows = (ListView) ((ViewGroup) StandInBackend.next(guide).findViewById(R.id.content)).getChildAt(0);
        // The detail list scrolls to the row's channel asynchronously, so its first visible
        // position is polled until it reaches 2.
        for (long end = System.currentTimeMillis() + 10000; rows.getFirstVisiblePosition() != 2 && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals(2, rows.getFirstVisiblePosition());
        // the channel's cell opens the day columns at the row's channel
        channel.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        StandInBackend.idle(300);
        channel.performClick();
        Activity cd = StandInBackend.next(guide);
        ListView columns = (ListView) ((ViewGroup) cd.findViewById(R.id.content)).getChildAt(0);
        for (long end = System.currentTimeMillis() + 10000; columns.getFirstVisiblePosition() != 2 && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals(2, columns.getFirstVisiblePosition());
    }

    @Test
    public void theCatchUpButtonListsTheChannelsEventsOfTheDay() throws Exception {
        Dialog startOver = openStartOver(guide(backend));
        assertTrue(startOver instanceof StartOverDialog);
        assertEquals("Today", ((TextView) startOver.findViewById(R.id.d_startover_day1)).getText().toString());
        ListView list = (ListView) startOver.findViewById(R.id.d_popover_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Event)
                titles.add(((Event) list.getAdapter().getItem(i)).getTitle());
        // today's programmes of the news channel, in their order
        List<String> schedule = new ArrayList<String>();
        for (Object[] slot : NEWS)
            schedule.add((String) slot[1]);
        // The titles must all come from today's NEWS schedule, with more than one present.
        assertTrue(titles.toString(), titles.size() > 1 && schedule.containsAll(titles));
        // The titles must be one unbroken run of the schedule: the last one's index equals the
        // first's plus the count minus one. For example, starting at Morning News (1) with three
        // titles, the run must end at News Magazine (3).
        assertEquals(schedule.indexOf(titles.get(0)) + titles.size() - 1, schedule.indexOf(titles.get(titles.size() - 1)));
        // channel updates reload the guide behind the open list, which reads its channel meanwhile
        for (int i = 0; i < 200; i++)
            NotificationCenter.getInstance().post(new ContentNotification(new ContentReference("zw:channels")));
        // Two hundred channel notifications are posted, then the looper runs, after which the
        // dialog must still be showing with a non-empty list.
        StandInBackend.idle(1500);
        assertTrue(startOver.isShowing());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void theStartOverListsDayHeaderReadsOnItsBackgroundAndTheReplayMarkLiesAfterTheGenre() throws Exception {
        Dialog startOver = openStartOver(guide(backend));
        ListView list = (ListView) startOver.findViewById(R.id.d_popover_list);
        // Position 0 of the adapter is the day header, built as a TextView.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Today", header.getText().toString());
        int background = ((ColorDrawable) list.getBackground()).getColor();
        // Luminance runs from 0 to 1, so a gap above 0.5 means the header text contrasts strongly
        // with the list's background color.
        assertTrue(Math.abs(Color.luminance(header.getCurrentTextColor()) - Color.luminance(background)) > 0.5f);
        // a programme's state marks lie at the end of its genre and length line, not over it
        View row = list.getChildAt(0) instanceof AbstractMediaItemView ? list.getChildAt(0) : list.getChildAt(1);
        // The genre and length text must end at or before the icons start, so the two never
        // overlap.
        assertTrue(row.findViewById(R.id.item_date).getRight() <= row.findViewById(R.id.item_icons).getLeft());
    }

    @Test
    public void theStartOverListsSecondTabShowsItsDayFromItsTop() throws Exception {
        Dialog startOver = openStartOver(guide(backend));
        TextView tab = (TextView) startOver.findViewById(R.id.d_startover_day2);
        tab.performClick();
        StandInBackend.idle(1500);
        ListView list = (ListView) startOver.findViewById(R.id.d_popover_list);
        // The list's first item is the header for the day on the tab that was tapped.
        assertEquals(tab.getText().toString(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // from its top: its header, or out of touch mode (where a header takes no selection) its first programme
        assertTrue(list.getFirstVisiblePosition() <= 1);
        // The second day has programmes, so the empty view stays hidden.
        assertEquals(View.GONE, startOver.findViewById(R.id.d_empty_view).getVisibility());
    }

    @Test
    public void aStartOverRowBoundAgainShowsItsOwnProgrammesTextsWhateverLoadEndsLast() throws Exception {
        Dialog startOver = openStartOver(guide(backend));
        ListView list = (ListView) startOver.findViewById(R.id.d_popover_list);
        AbstractMediaItemView row = (AbstractMediaItemView) (list.getChildAt(0) instanceof AbstractMediaItemView ? list.getChildAt(0) : list.getChildAt(1));
        Event bound = (Event) row.getItem();
        // The latch holds the off-main-thread read of the earlier event's title until the row has
        // been bound to its own event again.
        final CountDownLatch held = new CountDownLatch(1);
        // the earlier programme's texts are read slowly off the UI thread, so its load ends last
        Event earlier = new Event(bound) {
            @Override
            public String getTitle() {
                // Calls made on the main looper return at once, so only the background load is
                // held.
                if (Looper.myLooper() != Looper.getMainLooper())
                    try {
                        held.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                return "Earlier";
            }
        };
        row.bind(row.screenState, earlier);
        // Gives the background load of the earlier event time to start and block on the latch.
        Thread.sleep(200);
        row.bind(row.screenState, bound);
        StandInBackend.idle(500);
        // Releasing the latch now makes the earlier load finish after the rebinding, which is the
        // order under test.
        held.countDown();
        StandInBackend.idle(500);
        assertEquals(bound.getTitle(), ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // Durations are in seconds, so 3600 gives a line ending in "60 min".
        assertTrue(((TextView) row.findViewById(R.id.item_date)).getText().toString().endsWith(bound.getDuration() / 60 + " min"));
    }

    @Test
    public void searchingTheStartOverListKeepsTheMatchingEvents() throws Exception {
        Dialog startOver = openStartOver(guide(backend));

        ((TextView) startOver.findViewById(R.id.d_popover_search)).setText("evening");
        // The search is run asynchronously, so the looper is idled before the list is read.
        StandInBackend.idle(1500);

        android.widget.Adapter list = ((ListView) startOver.findViewById(R.id.d_popover_list)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i) instanceof Event)
                titles.add(((Event) list.getItem(i)).getTitle());
        // At least one event must match the search, and every event that matches must be Evening
        // News.
        assertTrue(titles.toString(), titles.size() > 0);
        for (String title : titles)
            assertEquals("Evening News", title);
    }

    @Test
    public void aGuideOpenedBeforeTheGuideDataArrivesShowsTheEventsWhenItComes() throws Exception {
        // home(false) reaches the guide before its data arrives, so rows and events appear later.
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(false), "Guide");

        Event now = null;
        // Polls for up to 20 s; newsRow is null until the list has a first child.
        for (long end = System.currentTimeMillis() + 20000; now == null && System.currentTimeMillis() < end; ) {
            StandInBackend.idle(200);
            if (newsRow(guide) != null)
                now = selectedNewsEvent(guide);
        }
        long today = guide.selectedTime.toMillis(false) / 1000L;
        assertEquals(newsAt(today), now.getTitle());
    }

    @Test
    public void theGuideShowsTheEventsAtTheSelectedTimeAndMovesADayOnTheArrow() throws Exception {
        EpgOverview guide = guide(backend);

        assertEquals("TV channels", ((TextView) guide.findViewById(R.id.page_servicelist)).getText().toString());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildCount());
        long today = guide.selectedTime.toMillis(false) / 1000L;
        Event now = selectedNewsEvent(guide);
        assertTrue(now.getStart() <= today && today < now.getEnd());
        assertEquals(newsAt(today), now.getTitle());
        int middle = com.lormeno.twintv.ui.display.DisplayUtils.getScreenWidth() / 2;
        // The selected time should lie under the middle of the screen, half of getScreenWidth.
        assertEquals(middle, selectedTimeX(guide));

        guide.findViewById(R.id.page_dayspinner_right).performClick();
        StandInBackend.idle(500);

        // The day arrow moves selectedTime on by exactly 86400 s.
        assertEquals(today + 24 * 3600, guide.selectedTime.toMillis(false) / 1000L);
        Event tomorrow = selectedNewsEvent(guide);
        // The same schedule repeats each day, so the event selected tomorrow is today's one, 86400
        // s later and with the same title.
        assertEquals(now.getStart() + 24 * 3600, tomorrow.getStart());
        assertEquals(now.getTitle(), tomorrow.getTitle());
        assertEquals(middle, selectedTimeX(guide));
        // The day label is compared with the event's start in the English "EEE d MMM" form, such
        // as "Thu 6 Mar".
        assertEquals(new java.text.SimpleDateFormat("EEE d MMM", java.util.Locale.ENGLISH).format(new java.util.Date(tomorrow.getStart() * 1000L)),
                ((TextView) guide.findViewById(R.id.page_timemenu)).getText().toString());
    }
}
