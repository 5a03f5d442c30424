package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.SqlDbProvider;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test fixture of the browse tests: the app as Splash leaves it (image loader, operator
 * configuration from the stand-in, demo login, handler started), then the screens the app's own
 * actions open.
 */
public final class StartedApp {

    private StartedApp() {
    }

    /** Logs in as demo and opens the start screen the way Splash's last step does. */
    public static Activity home(StandInBackend backend) throws Exception {
        // the framework's clock (Time.setToNow) reads Robolectric's clock: set it to the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the system creates the manifest's content provider (the guide database) at process start
        Robolectric.setupContentProvider(SqlDbProvider.class, "com.lormeno.twintv.d3.sqldbprovider");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(host);
        DisplayUtils.setMetrics(host.getResources().getDisplayMetrics());
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
        // Splash creates the handler (configuration) before the login screen opens
        IViewHandler.createInstance();
        backend.login();
        AppHelper.initialize(host);
        IViewHandler.getInstance().init2();
        awaitGuide();
        Application application = Session.getInstance().getConfig();
        Action action = new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
        action.setScreen(application.getStartScreen());
        action.setContent(application.getStartCatalog());
        action.executeWithFlag(null, null, null, true);
        return next(host);
    }

    /** Waits (up to 20 s) until the guide file that the events handler downloads is in the guide database. */
    static void awaitGuide() throws InterruptedException {
        // the events handler downloads the guide when it is first asked for (the home screen's channel tiles do)
        HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Cursor cursor = SqlDbProvider.contentUri == null ? null
                    : RuntimeEnvironment.getApplication().getContentResolver().query(SqlDbProvider.contentUri, null, null, null, null);
            int rows = cursor == null ? 0 : cursor.getCount();
            if (cursor != null)
                cursor.close();
            if (rows > 0)
                return;
            idle(100);
        }
        throw new AssertionError("the guide did not load");
    }

    /** Opens the main menu of a screen and taps the item with the given title; returns the screen it opens. */
    public static Activity openFromMenu(TwinTVBaseActivity screen, String title) throws Exception {
        ViewGroup items = menuItems(screen);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.menu_title)).getText().toString())) {
                items.getChildAt(i).performClick();
                return next(screen);
            }
        }
        // the items that do not fit are under "More", the last one
        items.getChildAt(items.getChildCount() - 1).performClick();
        Activity more = next(screen);
        items = (ViewGroup) ((ViewGroup) ((ViewGroup) more.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.menu_title)).getText().toString())) {
                items.getChildAt(i).performClick();
                return next(more);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens the main menu (the MENU key's popup) and returns its row of items. */
    public static ViewGroup menuItems(TwinTVBaseActivity screen) throws Exception {
        screen.showMenu();
        idle(300);
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_menu_list);
    }

    /** Builds the activity that {@code from} started last, as the system would, and lets it load. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle(1500);
        return screen;
    }

    /** Runs the main looper for the given time, so that background tasks post their results. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }
}
