package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Logging: leaving a screen for the next one sends the page view of the left screen to the logging module of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoggingTest {
    /** The logging module asks this client to log (the shipped data tells it not to for an hour). */
    @Rule
    public StandInBackend backend = new StandInBackend("server.properties", "im.logging.seconds=-3600", "im.logging.seconds=3600");

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds in all, idling the main looper
     * each round so that posted callbacks run. It returns quietly on timeout, so the assertions
     * that follow are what report a missed condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void screenChangeIsLogged() throws Exception {
        // The image loader is initialised first, because Universal Image Loader refuses to display
        // images before `init` and the screens load tile images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        backend.login();
        TestHouseholdHandler.uninstall();
        IViewHandler.getInstance().init2();
        IViewHandler.getInstance().loadMessages();
        Action open = new Action("OpenMessages", null, KeyAction.OPENITEM, false);
        open.setScreen(new MenuGroup("screen-messages", "Messages", "THMultiPane"));
        open.setContent(new Catalog(new ContentReference("zw:messages")));
        open.execute(null, new ActionEvent(EventCategory.ui, "OpenMessages"), null);
        // The action only started an intent from the helper's activity. Robolectric does not
        // launch it, so the test takes that intent and builds the activity with `setup()`.
        ActivityController<HMultiPane> controller = Robolectric.buildActivity(HMultiPane.class, shadowOf(AppHelper.getActivity()).getNextStartedActivity()).setup();
        HMultiPane screen = controller.get();
        ListView list = (ListView) screen.catalogView;
        await(() -> list.getChildCount() == 2);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pausing the multipane stands for leaving it, as Android does when the detail comes
        // forward.
        controller.pause();
        Robolectric.buildActivity(HMultiPaneDetail.class, shadowOf(screen).getNextStartedActivity()).setup();
        await(() -> !backend.stub.logEvents().isEmpty());

        // The first recorded event is the one that belongs to the screen that was left.
        Map<String, String> pageView = backend.stub.logEvents().get(0);
        assertEquals("PV", pageView.get("event"));
        assertEquals("Messages", pageView.get("source"));
        assertEquals(IViewHandler.getInstance().getHousehold().getId(), pageView.get("householdId"));
    }
}
