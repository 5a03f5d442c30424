package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.EpgOverviewBrowseTest;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialogTest;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.views.items.EpgEventDetailView;
import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: with the recorder licensed (this test's own data), More → Recordings lists them under the free
 * disk space and a completed one plays on a tap, and a programme of the day columns (opened from the
 * guide or Highlights) offers to record it; recorded, it offers Delete instead, and Recordings opened
 * again lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fNPVR.status=disabled", "fNPVR.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|npvr");

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theRecordingsMenuItemOpensTheRecordingsUnderTheFreeDiskSpace() throws Exception {
        Activity recordings = StandInBackend.openFromMenu(backend.home(false), "Recordings");
        assertEquals(DetailScreen.class, recordings.getClass());
        assertNotNull(find(recordings.getWindow().getDecorView(), FreeDiskSpaceHeaderView.class));
        assertEquals("Recordings", ((TextView) recordings.findViewById(R.id.page_title)).getText().toString());
        // a recording's card shows its text down to the programme's title, under its time and date
        View card = find(recordings.findViewById(R.id.content), EpgEventDetailView.class);
        TextView info = (TextView) card.findViewById(R.id.item_info);
        for (long end = System.currentTimeMillis() + 20000; !info.getText().toString().contains("Dragon Valley") && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        StandInBackend.idle(300);
        int title = info.getTop() + info.getLayout().getLineBottom(info.getLayout().getLineForOffset(info.getText().toString().indexOf("Dragon Valley")));
        assertTrue(title + " of " + card.findViewById(R.id.item_scrollview).getHeight(), title <= card.findViewById(R.id.item_scrollview).getHeight());
    }

    @Test
    public void aComingProgrammeIsRecordedFromItsDetailRows() throws Exception {
        Activity guide = StandInBackend.openFromMenu(backend.home(true), "Guide");
        AdapterView row = (AdapterView) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0).findViewById(R.id.row_horizontallistview);
        AbstractMediaItemView coming = (AbstractMediaItemView) row.getAdapter().getView(((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L) + 1, null, row);
        coming.performClick();
        // their cells' Record check needs a channel, which a list of channels is not: no crash while they lay out
        Activity detail = StandInBackend.next(guide);
        assertEquals(DetailScreen.class, detail.getClass());
        assertTrue(((ViewGroup) ((ViewGroup) detail.findViewById(R.id.content)).getChildAt(0)).getChildCount() > 0);

        // the programme's Record (its rows begin at it) acts on it in its row's channel
        AbstractMediaItemView programme = ItemActionsDialogTest.tile((ViewGroup) detail.findViewById(R.id.content_items), coming.getItem().getTitle().toString());
        ItemActionsDialogTest.option(programme, "Record");
        for (long end = System.currentTimeMillis() + 10000; IViewHandler.getInstance().getRecording((Event) programme.getItem()) == null
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertNotNull(IViewHandler.getInstance().getRecording((Event) programme.getItem()));
    }

    @Test
    public void aGuideProgrammesRecordAndDeleteActOnIt() throws Exception {
        Activity guide = StandInBackend.openFromMenu(backend.home(true), "Guide");
        AdapterView row = (AdapterView) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0).findViewById(R.id.row_horizontallistview);
        int next = ((CatalogAdapter) row.getAdapter()).getPositionForTime(System.currentTimeMillis() / 1000L) + 1;
        // the news channel's next programme offers Record, as in the day columns, and it records that programme
        AbstractMediaItemView coming = (AbstractMediaItemView) row.getAdapter().getView(next, null, row);
        StandInBackend.idle(300);
        ItemActionsDialogTest.option(coming, "Record");
        for (long end = System.currentTimeMillis() + 10000; IViewHandler.getInstance().getRecording((Event) coming.getItem()) == null
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertNotNull(IViewHandler.getInstance().getRecording((Event) coming.getItem()));

        // bound again, it offers Delete, which drops the recording
        coming = (AbstractMediaItemView) row.getAdapter().getView(next, null, row);
        StandInBackend.idle(300);
        ItemActionsDialogTest.option(coming, "Delete");
        for (long end = System.currentTimeMillis() + 10000; IViewHandler.getInstance().getRecording((Event) coming.getItem()) != null
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertNull(IViewHandler.getInstance().getRecording((Event) coming.getItem()));
    }

    /** The titles of the recordings row's items, once it lists the given one (up to 10 s). */
    private static List<String> listed(Activity recordings, String title) throws Exception {
        List<String> titles = new ArrayList<String>();
        for (long end = System.currentTimeMillis() + 10000; !titles.contains(title) && System.currentTimeMillis() < end; StandInBackend.idle(100)) {
            AdapterView row = (AdapterView) find(recordings.findViewById(R.id.content), HListCatalogView.class).findViewById(R.id.content_items);
            titles.clear();
            for (int i = 0; row.getAdapter() != null && i < row.getAdapter().getCount(); i++)
                titles.add(String.valueOf(((ContentItem2) row.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    @Test
    public void aProgrammeRecordedWhileRecordingsIsClosedDropsRecordAndIsListedWhenItOpensAgain() throws Exception {
        Activity recordings = StandInBackend.openFromMenu(backend.home(true), "Recordings");
        // its list is loaded before it closes
        listed(recordings, "Dragon Valley");
        Activity columns = EpgOverviewBrowseTest.dayColumns(StandInBackend.openFromMenu(recordings, "Guide"));
        // past the columns' first refresh of their cells' actions, 5 s after they show
        StandInBackend.idle(4000);
        AbstractMediaItemView debate = ItemActionsDialogTest.tile((ViewGroup) columns.getWindow().getDecorView(), "Late Debate");
        ItemActionsDialogTest.option(debate, "Record");
        for (long end = System.currentTimeMillis() + 10000; IViewHandler.getInstance().getRecording((Event) debate.getItem()) == null
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        StandInBackend.idle(500);
        assertEquals(Arrays.asList("Detail", "Delete"), ItemActionsDialogTest.titles(ItemActionsDialogTest.actions(debate)));

        List<String> again = listed(StandInBackend.openFromMenu(columns, "Recordings"), "Late Debate");
        assertTrue(again.toString(), again.contains("Late Debate"));
    }

    @Test
    public void aCompletedRecordingPlaysOnATap() throws Exception {
        Activity recordings = StandInBackend.openFromMenu(backend.home(false), "Recordings");
        // rec-1, yesterday's evening news, is completed
        listed(recordings, "Evening News");
        ItemActionsDialogTest.tile((ViewGroup) recordings.findViewById(R.id.content), "Evening News").performClick();
        Intent player = shadowOf(recordings).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("rec-1", ((Recording) TwinTVBaseActivity.takePendingAction(player, null).getItem()).getId());
    }

    @Test
    public void aRecordedProgrammesDeleteDropsItsRecordingAndRecordingsShowsTheFreedSpace() throws Exception {
        // the day columns from yesterday: rec-1 is yesterday's evening news
        Preferences.setValue("epg.days.offset", "-1");
        Activity columns = EpgOverviewBrowseTest.dayColumns(StandInBackend.openFromMenu(backend.home(true), "Guide"));
        // past the columns' first refresh of their cells' actions, once the recordings are loaded
        StandInBackend.idle(4000);
        AbstractMediaItemView news = ItemActionsDialogTest.tile((ViewGroup) ((ViewGroup) columns.findViewById(R.id.content_items)).getChildAt(0), "Evening News");
        ItemActionsDialogTest.option(news, "Delete");
        for (long end = System.currentTimeMillis() + 10000; IViewHandler.getInstance().getRecording((Event) news.getItem()) != null
                && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertNull(IViewHandler.getInstance().getRecording((Event) news.getItem()));

        // rec-2's 120 minutes are left of the household's 600
        Activity recordings = StandInBackend.openFromMenu(columns, "Recordings");
        TextView space = (TextView) recordings.findViewById(R.id.header_quota);
        for (long end = System.currentTimeMillis() + 10000; !"80%".equals(space.getText().toString()) && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals("80%", space.getText().toString());
        assertFalse(listed(recordings, "Dragon Valley").contains("Evening News"));
    }

    @Test
    public void aProgrammeOfTheDayColumnsOffersToRecordIt() throws Exception {
        Activity guide = StandInBackend.openFromMenu(backend.home(true), "Guide");
        Activity columns = EpgOverviewBrowseTest.dayColumns(guide);

        // today's first programme of the news channel: its options act on it in its channel
        List<String> titles = ItemActionsDialogTest.titles(ItemActionsDialogTest.actions(
                ItemActionsDialogTest.tile((ViewGroup) columns.getWindow().getDecorView(), "Night News")));
        assertTrue(titles.toString(), titles.contains("Record"));
    }

    @Test
    public void aProgrammeOfTheDayColumnsOpenedFromHighlightsOffersToRecordIt() throws Exception {
        Activity promotions = StandInBackend.openFromMenu(backend.home(true), "Highlights");
        ItemActionsDialogTest.option(ItemActionsDialogTest.tile((ViewGroup) promotions.getWindow().getDecorView(), "Demo News"), "Days");
        Activity columns = StandInBackend.next(promotions);

        // the cells act in their channel, not in the highlights' promotions
        List<String> titles = ItemActionsDialogTest.titles(ItemActionsDialogTest.actions(
                ItemActionsDialogTest.tile((ViewGroup) columns.getWindow().getDecorView(), "Night News")));
        assertTrue(titles.toString(), titles.contains("Record"));
    }
}
