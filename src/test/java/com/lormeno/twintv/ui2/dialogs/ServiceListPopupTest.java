/*
 * Exercises the channel-list popup end to end against the StandInBackend. It opens the popup from
 * the Channels grid or the Guide, then creates, reorders, renames, chooses and removes the
 * household's own lists. After each step it checks up to three things: the popup's rows, the title
 * and channels of the grid or guide, and the lists the stub back end returns over HTTP. The
 * helpers share the grid field, which a test sets before calling open, gridList or gridChannels.
 * After a click, most steps idle the stub for 200 or 300 ms so back-end calls and posted UI work
 * finish before the next assertion.
 */
package com.lormeno.twintv.ui2.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.ChannelOverview;
import com.lormeno.twintv.application.EpgOverview;
import com.lormeno.twintv.application2.NewHomeScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20: the channel grid's list button opens the channel lists (TwinTVBaseActivity.initServiceList):
 * the household makes its own list, orders it by drag and drop, renames it and chooses lists; the
 * lists are kept by the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceListPopupTest {
    /** Channel lists are a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fServiceLists.status=disabled", "fServiceLists.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /**
     * The Channels screen that the helpers click and read. It is set by each test that uses open,
     * gridList or gridChannels.
     */
    private ChannelOverview grid;

    /**
     * Clicks the grid's list button, lets the stub settle for 200 ms and returns the newest
     * dialog. The cast fails if that dialog is not the popup.
     */
    private ServiceListPopup open() throws Exception {
        grid.findViewById(R.id.page_servicelist).performClick();
        StandInBackend.idle(200);
        return (ServiceListPopup) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks every adapter entry, including rows that are not laid out, and returns their names. In
     * list mode these are list names; while a list is being made they are channel names.
     */
    private static List<String> rows(ServiceListPopup popup) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < popup.dragList.getAdapter().getCount(); i++)
            rows.add(((ContentItem2) popup.dragList.getAdapter().getItem(i)).getName().toString());
        return rows;
    }

    /**
     * Measures and lays out the list at 480 by 800 so its child views exist and have sizes, then
     * returns the child whose title reads name and is wider than zero. If no row matches, it
     * throws with the current rows in the message.
     */
    private static View row(ServiceListPopup popup, String name) {
        ListView list = popup.dragList;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.listview_item_editable_title);
            // the name shows, in every mode
            if (name.equals(title.getText().toString()) && title.getWidth() > 0)
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows(popup));
    }

    /** Types a name into the list-name dialog that the bottom button opens and continues. */
    private static void name(ServiceListPopup popup, String name) throws Exception {
        // The bottom button opens an AlertDialog with a custom view. The text field is the first
        // child of that view's first child, so a change to that layout breaks this path.
        popup.findViewById(R.id.d_servicelist_button_bottom).performClick();
        StandInBackend.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        field.setText(name);
        // The positive button accepts the name, and the idle lets the popup react before the
        // caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.idle(200);
    }

    /**
     * Sends down, move and up events at x 10, five pixels below the top of the source row and then
     * of the target row, all with one timestamp. The list's own touch handling does the
     * reordering.
     */
    private static void drag(ListView list, View from, View to) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from.getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to.getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to.getTop() + 5, 0));
    }

    /** The channels of the list the grid shows. */
    private List<String> gridChannels() {
        // Reads the catalogue of the grid's current screen, which is the list the grid shows.
        List<String> titles = new ArrayList<String>();
        for (ContentItem2 channel : grid.getCurrentScreen().getCatalog().loadItems())
            titles.add(channel.getTitle().toString());
        return titles;
    }

    /** The household's own lists as the back end keeps them. */
    private String savedLists() throws Exception {
        // Opens the stub's service-list URL with the current session id and returns the whole
        // response as a UTF-8 string. The tests search that string as text.
        try (InputStream in = new URL(backend.stub.getBaseUrl() + "/im/OperatorModule/operator/ServiceList?ACTION=getServiceListsOfSubscriber&PLATFORM_SESSION="
                + IViewHandler.getInstance().getSessionId()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The grid's list button carries the name of the list in use as its text.
     */
    private String gridList() {
        return ((TextView) grid.findViewById(R.id.page_servicelist)).getText().toString();
    }

    /**
     * Clicks the checkbox of each named row in turn, finding each row afresh.
     */
    private void tick(ServiceListPopup popup, String... channels) {
        for (String channel : channels)
            row(popup, channel).findViewById(R.id.listview_item_editable_checkbox).performClick();
    }

    /**
     * Presses the top-right button and waits 300 ms. The tests use it to confirm a list being made
     * or edited, and to enter or leave edit mode.
     */
    private void done(ServiceListPopup popup) throws Exception {
        popup.findViewById(R.id.d_servicelist_button_topright).performClick();
        StandInBackend.idle(300);
    }

    @Test
    public void ownListIsCreatedOrderedRenamedAndChosen() throws Exception {
        // The grid starts on the operator's TV channels list.
        grid = (ChannelOverview) StandInBackend.openFromMenu(backend.home(false), "Channels");
        assertEquals("TV channels", gridList());
        ServiceListPopup popup = open();
        // At first the popup holds only the operator's two lists.
        assertEquals(Arrays.asList("TV channels", "Radio"), rows(popup));

        // create: name it, tick two channels, drag the later one first, done
        name(popup, "Evening");
        // While a list is being made, the rows are the channels; rows reads getName, which gives
        // these short names in this order.
        assertEquals(Arrays.asList("kids", "news", "radio", "sport"), rows(popup));
        // the rows read the channels' titles; a checked one shows the handle it is ordered by
        tick(popup, "Demo News", "Demo Sport");
        assertTrue(row(popup, "Demo News").findViewById(R.id.listview_item_editable_grabber).isShown());
        assertFalse(row(popup, "Demo Kids").findViewById(R.id.listview_item_editable_grabber).isShown());
        // Sport's row is dragged onto News's row, so Sport comes first, and the grid and the saved
        // list then show that order.
        drag(popup.dragList, row(popup, "Demo Sport"), row(popup, "Demo News"));
        done(popup);

        // Done saves the list and makes it the list the grid shows.
        assertEquals("Evening", gridList());
        assertEquals(Arrays.asList("Demo Sport", "Demo News"), gridChannels());
        // The saved entry keeps the dragged order as channel ids. The response itself is the
        // failure message.
        assertTrue(savedLists(), savedLists().contains("<name>Evening</name><channelIds>ch-sport,ch-news</channelIds>"));
        // The pattern keeps only the text of the id element that comes just before the name
        // Evening. The handler's active list must equal that id.
        assertEquals(savedLists().replaceAll(".*<id>([^<]*)</id><name>Evening.*", "$1"), IViewHandler.getInstance().getActiveServiceList());

        // edit it: rename it, add a channel and drag it last
        popup = open();
        // Done, pressed on the list of lists, enters edit mode, in which the own list appears with
        // an arrow.
        done(popup);
        assertEquals(Arrays.asList("TV channels", "Radio", "Evening"), rows(popup));
        // The arrow opens the own list for editing, and name then renames it.
        row(popup, "Evening").findViewById(R.id.listview_item_editable_arrow).performClick();
        name(popup, "Late");
        tick(popup, "Demo Kids");
        // Kids, newly ticked, is dragged onto Sport's row and ends up last, after News and Sport.
        drag(popup.dragList, row(popup, "Demo Kids"), row(popup, "Demo Sport"));
        done(popup);

        assertEquals("Late", gridList());
        assertEquals(Arrays.asList("Demo News", "Demo Sport", "Demo Kids"), gridChannels());
        assertTrue(savedLists(), savedLists().contains("<name>Late</name><channelIds>ch-news,ch-sport,ch-kids</channelIds>"));

        // choose lists: the operator's, then the own one
        done(popup);
        assertEquals(Arrays.asList("TV channels", "Radio", "Late"), rows(popup));
        // Choosing the operator's list switches the grid back to TV channels.
        row(popup, "TV channels").findViewById(R.id.listview_item_editable_title).performClick();
        StandInBackend.idle(300);
        assertEquals("TV channels", gridList());
        // A newly opened popup is used to choose the own list again.
        row(open(), "Late").findViewById(R.id.listview_item_editable_title).performClick();
        StandInBackend.idle(300);
        assertEquals(Arrays.asList("Demo News", "Demo Sport", "Demo Kids"), gridChannels());
        // The handler's active list is again the saved id of the renamed list.
        assertEquals(savedLists().replaceAll(".*<id>([^<]*)</id><name>Late.*", "$1"), IViewHandler.getInstance().getActiveServiceList());
    }

    @Test
    public void aListWithoutChannelsIsNotSaved() throws Exception {
        grid = (ChannelOverview) StandInBackend.openFromMenu(backend.home(false), "Channels");
        ServiceListPopup popup = open();
        // The name is accepted, but no channel is ticked before Done.
        name(popup, "Empty");
        done(popup);

        // Done without a channel shows this message and keeps the popup in create mode.
        assertEquals("A list needs at least one channel.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(ItemViewMode.create_new, popup.currentState);
        // The saved lists must not contain the text DynamicFieldsItem after the refused save.
        assertFalse(savedLists(), savedLists().contains("DynamicFieldsItem"));
    }

    /** The list in use, an own one too, is the current list of a screen opened later; the operator's lists stay apart. */
    @Test
    public void theActiveOwnListIsTheCurrentListOfTheNextScreen() throws Exception {
        // Logs in without opening a screen, so the handler and catalogues are used directly.
        backend.login();
        // The first registered service-list handler creates the list and makes it active.
        ServiceListHandler lists = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        Catalog own = lists.createServiceList("Children", IViewHandler.getStaticChannels(new ContentReference("zw:channels/ch-kids")));
        lists.setActiveServiceList(own);

        // The $CURRENT_SERVICELIST$ reference resolves to the active list, here the one-channel
        // Children list.
        Catalog current = new Catalog(new ContentReference("zw:channelcatalogs/$CURRENT_SERVICELIST$"));
        assertEquals(1, current.loadItems().size());
        assertEquals("Children", current.getTitle());
        assertEquals("Demo Kids", current.loadItems().get(0).getTitle());
        // The operator query still returns only the two operator lists, without Children.
        assertEquals(2, new Catalog(new ContentReference("zw:channelcatalogs?type=operator")).loadItems().size());
    }

    /** A list chosen for the guide replaces its channels: the guide stays the root it was opened as, so Back opens Home. */
    @Test
    public void backOnTheGuideWithAChosenListOpensHome() throws Exception {
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(backend.home(true), "Guide");
        guide.findViewById(R.id.page_servicelist).performClick();
        StandInBackend.idle(200);
        // Choosing Radio in the guide's popup replaces the guide's channels with that list's
        // channels.
        row((ServiceListPopup) ShadowDialog.getLatestDialog(), "Radio").findViewById(R.id.listview_item_editable_title).performClick();
        StandInBackend.idle(300);
        assertEquals("Radio", ((TextView) guide.findViewById(R.id.page_servicelist)).getText().toString());

        // Back on the guide finishes it, and the next activity started is the home screen.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertTrue(StandInBackend.next(guide) instanceof NewHomeScreen);
    }

    /** On a 320dp phone (the text measured as drawn) the guide's list button shows beside the day spinner and takes its own taps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuidesListButtonTakesItsOwnTapsBesideTheDaySpinnerOnAPhone() throws Exception {
        Activity guide = StandInBackend.openFromMenu(backend.home(false), "Guide");
        // side by side, none under another
        int end = 0;
        int[] at = new int[2];
        for (int id : new int[] {R.id.page_servicelist, R.id.page_dayspinner_left, R.id.page_timemenu, R.id.page_dayspinner_right}) {
            View button = guide.findViewById(id);
            button.getLocationInWindow(at);
            // The message names the button's resource and its x, so a failure shows which button
            // moved.
            assertTrue(guide.getResources().getResourceEntryName(id) + " at " + at[0], button.isShown() && button.getWidth() > 0 && at[0] >= end);
            end = at[0] + button.getWidth();
        }
        // a tap at the list button opens the channel lists
        StandInBackend.tap(guide, guide.findViewById(R.id.page_servicelist));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceListPopup && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Remove on a ticked own list deletes it on the back end; where it was in use, the grid shows the first list. */
    @Test
    public void aRemovedOwnListIsDeletedAndTheGridShowsTheFirstList() throws Exception {
        Activity home = backend.home(false);
        ServiceListHandler lists = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        // Children is made and set active before the grid opens, so the grid starts on it.
        lists.setActiveServiceList(lists.createServiceList("Children", IViewHandler.getStaticChannels(new ContentReference("zw:channels/ch-kids"))));
        grid = (ChannelOverview) StandInBackend.openFromMenu(home, "Channels");
        assertEquals("Children", gridList());
        ServiceListPopup popup = open();
        // Done enters edit mode, where own lists offer a remove control.
        done(popup);

        // The remove control reveals a delete button in the same row, which is checked and pressed
        // next.
        row(popup, "Children").findViewById(R.id.listview_item_editable_remove).performClick();
        View remove = row(popup, "Children").findViewById(R.id.listview_item_editable_delete);
        assertTrue(remove.isShown());
        remove.performClick();
        StandInBackend.idle(300);

        assertEquals(Arrays.asList("TV channels", "Radio"), rows(popup));
        assertFalse(savedLists(), savedLists().contains("Children"));
        assertEquals("TV channels", gridList());
        // containsAll is used because only the channels, not their order, are checked here.
        assertTrue(gridChannels().toString(), gridChannels().containsAll(Arrays.asList("Demo News", "Demo Sport", "Demo Kids")));
        // no own list left to edit
        assertEquals(ItemViewMode.normal, popup.currentState);
    }

    /** Remove on a list that another device already deleted shows the back end's error, and the app goes on. */
    @Test
    public void removingAListGoneOnTheBackEndShowsTheError() throws Exception {
        Activity home = backend.home(false);
        ServiceListHandler lists = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        Catalog children = lists.createServiceList("Children", IViewHandler.getStaticChannels(new ContentReference("zw:channels/ch-kids")));
        grid = (ChannelOverview) StandInBackend.openFromMenu(home, "Channels");
        ServiceListPopup popup = open();
        done(popup);
        // The list is deleted through the handler after the popup loaded it, so its row still
        // shows while the back end no longer knows it.
        lists.deleteServiceList(children);

        row(popup, "Children").findViewById(R.id.listview_item_editable_remove).performClick();
        row(popup, "Children").findViewById(R.id.listview_item_editable_delete).performClick();
        StandInBackend.idle(300);

        // The alert shows the back end's error text, and the test goes on without an exception.
        assertEquals("The item is not known.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** In the guide, choosing an own list shows its channels' rows. */
    @Test
    public void theGuideShowsTheChosenOwnList() throws Exception {
        Activity home = backend.home(true);
        HandlerRegistry.getInstance().getServiceListHandlers()[0].createServiceList("Children",
                IViewHandler.getStaticChannels(new ContentReference("zw:channels/ch-kids")));
        EpgOverview guide = (EpgOverview) StandInBackend.openFromMenu(home, "Guide");
        // Before a list is chosen, the guide has one row per channel, three in all.
        assertEquals(3, ((ListView) guide.findViewById(R.id.page_listview)).getAdapter().getCount());
        // placed is the left edge of the first programme in the second row. It is compared after
        // the switch to check the time position.
        ViewGroup kids = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(1).findViewById(R.id.row_horizontallistview);
        int placed = kids.getChildAt(0).getLeft();
        guide.findViewById(R.id.page_servicelist).performClick();
        StandInBackend.idle(200);
        ServiceListPopup popup = (ServiceListPopup) ShadowDialog.getLatestDialog();

        row(popup, "Children").findViewById(R.id.listview_item_editable_title).performClick();
        StandInBackend.idle(300);

        assertEquals("Children", ((TextView) guide.findViewById(R.id.page_servicelist)).getText().toString());
        // Only Children's one channel is left in the guide.
        assertEquals(1, ((ListView) guide.findViewById(R.id.page_listview)).getAdapter().getCount());
        // the channel's programmes show at the guide's time, as before, and the grid shows the list too
        kids = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.page_listview)).getChildAt(0).findViewById(R.id.row_horizontallistview);
        assertEquals(placed, kids.getChildAt(0).getLeft());
        // Channels opened from the guide shows the same chosen list.
        grid = (ChannelOverview) StandInBackend.openFromMenu(guide, "Channels");
        assertEquals("Children", gridList());
    }

    /** Edit, a list's arrow, a new name and Done: the Edit mode's row reads the new name at once. */
    @Test
    public void aRenamedOwnListReadsItsNewNameInEditMode() throws Exception {
        Activity home = backend.home(false);
        HandlerRegistry.getInstance().getServiceListHandlers()[0].createServiceList("Children",
                IViewHandler.getStaticChannels(new ContentReference("zw:channels/ch-kids")));
        grid = (ChannelOverview) StandInBackend.openFromMenu(home, "Channels");
        ServiceListPopup popup = open();
        done(popup);
        // The arrow opens Children. After the new name and Done, the popup is back in edit mode
        // with the renamed row.
        row(popup, "Children").findViewById(R.id.listview_item_editable_arrow).performClick();
        name(popup, "Owl Roost");
        done(popup);

        assertEquals(ItemViewMode.edit, popup.currentState);
        // The renamed row shows its arrow, so it can be edited again without reopening the popup.
        assertTrue(row(popup, "Owl Roost").findViewById(R.id.listview_item_editable_arrow).isShown());
    }
}
