/*
 * Opens the older browse screens the way the app does and checks the rows they show. open()
 * executes an OpenPage action on a catalog against the home activity and reads the intent that
 * action started from the home's shadow. start() then builds and sets up that activity class with
 * Robolectric and idles so it can load. rows() and row() force a layout so tests can count rows
 * and tiles against the catalog they passed in. The started screen's controller is kept in a field
 * so the teardown can run that screen to its end before the next test.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.Time;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.ui.adapters.EpgItem;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The old-generation screens, opened through Action's route by their screen name, show their rows. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Supplies each test with a fresh home activity and the idle helper used after starts and in
     * the teardown.
     */
    @Rule
    public StandInBackend backend = new StandInBackend();

    /**
     * The home activity every action runs against; open() pops the next intent it started to find
     * the screen the action opened.
     */
    android.app.Activity host;
    /**
     * Controller of the screen that start() built last, or null if the test never called start();
     * close() relies on it being the only screen this class must destroy.
     */
    ActivityController screen;

    /**
     * Runs before every test, so open() always has a freshly started home whose queue of started
     * intents holds only what the action adds.
     */
    @Before
    public void setUp() throws Exception {
        host = backend.home(true);
    }

    /** Closes the screen, which stops its refresh timer, and lets its tasks end. */
    @After
    public void close() throws Exception {
        // A test that failed before start(), or one that built its own controllers, leaves this
        // null and has nothing to tear down here.
        if (screen != null)
            screen.pause().stop().destroy();
        // The wait also runs when no screen was opened, so work started by the home ends before
        // the next test too.
        StandInBackend.idle(1500);
    }

    /** Builds the screen for the intent as the system would, and lets it load. */
    TwinTVBaseActivity start(Intent intent) throws Exception {
        // The activity class is taken from the intent's component name, so one helper serves every
        // screen type; asSubclass throws if the intent names an activity that is not a
        // TwinTVBaseActivity, which fails the test. setup() runs the lifecycle through resume.
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(TwinTVBaseActivity.class), intent).setup();
        // Without this wait the adapters the tests read could still be empty when the screen is
        // returned.
        StandInBackend.idle(1500);
        // The controller field is raw, so the activity has to be cast back.
        return (TwinTVBaseActivity) screen.get();
    }

    /** Runs an OpenPage action on the screen named name with the catalog, and returns the screen it opens. */
    TwinTVBaseActivity open(String name, Catalog catalog) throws Exception {
        // The screen is picked by the MenuGroup's name, so a name such as "VodDetail" leads to a
        // VodDetail activity, as the tests check with instanceof.
        Action action = new Action("OpenPage", null, KeyAction.OPENITEM, false);
        action.setScreen(new MenuGroup(name, name, "TOldScrn"));
        action.setContent(catalog);
        // The action starts its screen from the host, so the intent lands in the host's shadow
        // queue, which getNextStartedActivity pops.
        action.execute(null, null, null);
        return start(Shadows.shadowOf(host).getNextStartedActivity());
    }

    /**
     * Measures and lays the list out at 1280 by 720, so the ListView creates child views for its
     * visible rows; row() can only reach rows that exist as children.
     */
    static ListView rows(TwinTVBaseActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.page_listview);
        list.measure(1280, 720);
        list.layout(0, 0, 1280, 720);
        return list;
    }

    /**
     * Each row view is a ViewGroup whose second child, index 1, is the horizontal tile list;
     * position is a child index, not an adapter position.
     */
    static HorizontalListView row(ListView rows, int position) {
        return (HorizontalListView) ((ViewGroup) rows.getChildAt(position)).getChildAt(1);
    }

    @Test
    public void vodOverviewShowsLooseAssetsAsOneRowOfTiles() throws Exception {
        // Two assets placed directly in the catalog, with no sub-catalog around them.
        List assets = new ArrayList();
        assets.add(new Asset("a1", "Film One"));
        assets.add(new Asset("a2", "Film Two"));
        Catalog catalog = new Catalog("c1", "Films", "vod");
        catalog.setItems(assets);

        TwinTVBaseActivity screen = open("VodOverview", catalog);

        assertTrue(screen instanceof VodOverview);
        ListView rows = rows(screen);
        // Loose assets are gathered into a single row, so two assets give one row holding two
        // tiles.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(2, row(rows, 0).getItemAdapter().getCount());
    }

    @Test
    public void vodDetailShowsTheSelectedCatalogsAssetsAsCards() throws Exception {
        // A catalog whose only item is the sub-catalog "Films", which holds one asset.
        List assets = new ArrayList();
        assets.add(new Asset("a1", "Film One"));
        Catalog films = new Catalog("c2", "Films", "vod");
        films.setItems(assets);
        List groups = new ArrayList();
        groups.add(films);
        Catalog catalog = new Catalog("c1", "Vod", "vod");
        catalog.setItems(groups);

        TwinTVBaseActivity screen = open("VodDetail", catalog);

        assertTrue(screen instanceof VodDetail);
        // The page title comes from the selected sub-catalog, not from the outer catalog "Vod".
        assertEquals("Films", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        ListView rows = rows(screen);
        assertEquals(1, rows.getAdapter().getCount());
        // One sub-catalog gives one row, and its one asset gives one card.
        assertEquals(1, row(rows, 0).getItemAdapter().getCount());
    }

    @Test
    public void channelDetailShowsARowPerChannel() throws Exception {
        Catalog channels = (Catalog) Session.getInstance().getConfig().getChannelRoot().getItems().get(0);
        // More than one channel is required, so a screen that shows a single row cannot pass by
        // accident; loadItems() also fills getItems(), which the count below is checked against.
        assertTrue(channels.loadItems().size() > 1);

        TwinTVBaseActivity screen = open("ChannelDetail", channels);

        assertTrue(screen instanceof ChannelDetail);
        assertEquals(channels.getItems().size(), rows(screen).getAdapter().getCount());
        // The channel selector shows the title of the catalog that was opened.
        assertEquals(channels.getTitle(), ((TextView) screen.findViewById(R.id.page_selectchannel)).getText().toString());
    }

    /** Action sends the name EpgDetail to the detail rows screen, so EpgDetail is started as Action starts a screen. */
    @Test
    public void epgDetailShowsARowPerChannelCentredOnNow() throws Exception {
        // Same catalog as the channel test, opened here without going through open().
        Catalog channels = (Catalog) Session.getInstance().getConfig().getChannelRoot().getItems().get(0);
        assertTrue(channels.loadItems().size() > 1);
        // A fresh id, under which the pending action is stored and which the intent carries as the
        // "actionCtr" extra; the screen reads its state back through it.
        int id = TwinTVBaseActivity.nextActionId();
        TwinTVBaseActivity.putPendingAction(id, new AppContext(new MenuGroup("EpgDetail", "EpgDetail", "TOldScrn"), channels));
        Intent intent = new Intent(host, EpgDetail.class).putExtra("actionCtr", id);

        // start() stores this controller in the field, so close() tears it down and the refresh
        // task below can reach it.
        ListView rows = rows(start(intent));
        assertEquals(channels.getItems().size(), rows.getAdapter().getCount());
        // The row's adapter is the guide's event adapter, which can give the time at any position.
        EpgItem events = (EpgItem) row(rows, 0).getItemAdapter();
        long now = System.currentTimeMillis();
        // The column half a screen right of the first visible one; with getColumnCount() at 4 and
        // first visible position 10 it reads position 12.
        Time middle = events.getTimeAt(row(rows, 0).getFirstVisiblePosition() + DisplayUtils.getColumnCount() / 2);
        // The centre column may lie at most one column's width of minutes from now, so a row left
        // at its start of day fails.
        assertTrue(Math.abs(middle.toMillis(false) - now) <= DisplayUtils.COLUMN_MINUTES * 60000L);
        // The timer may post a refresh just before close(); it must not run on the destroyed screen.
        new EpgRefreshTask((EpgDetail) screen.get()).run();
    }

    /** A detail screen brought back without its pending action (the process was gone) restarts the app instead of failing. */
    @Test
    public void detailScreensWithoutTheirStateRestartTheApp() throws Exception {
        // The static browse state is cleared on all three screens, so nothing left by earlier
        // tests lets them restore.
        EpgDetail.browseState = null;
        ChannelDetail.browseState = null;
        VodDetail.browseState = null;
        // For each type, the fresh action id has no pending action stored under it.
        for (Class type : new Class[] { EpgDetail.class, ChannelDetail.class, VodDetail.class }) {
            // a screen finished in onCreate goes straight to onDestroy
            ActivityController<TwinTVBaseActivity> detail = Robolectric.buildActivity(type, new Intent(host, type).putExtra("actionCtr", TwinTVBaseActivity.nextActionId())).create();
            // Finishing in onCreate is the only outcome the test accepts.
            assertTrue(detail.get().isFinishing());
            // The screen it starts instead is Splash, the app's start.
            assertEquals(Splash.class.getName(), Shadows.shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
            // These controllers are not kept in the field, so each is destroyed here rather than
            // in close().
            detail.destroy();
        }
    }
}
