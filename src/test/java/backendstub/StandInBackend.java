package backendstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.SqlDbProvider;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Test rule: starts the back-end stand-in on a free port of this machine and points the app's
 * settings at it (a Robolectric test: the settings live in the app's SharedPreferences). It logs
 * in and opens the start screen as the app's startup does, and opens the screens the app's own
 * actions start.
 */
public class StandInBackend extends ExternalResource {
    public BackendStub stub;
    private final String[] change;
    private File ownData;

    /** With the shipped data. */
    public StandInBackend() {
        this(new String[0]);
    }

    /**
     * With the test's own copy of the data, changed by triples of data file name, text in it and
     * the text that replaces it.
     */
    public StandInBackend(String... change) {
        this.change = change;
    }

    @Override
    protected void before() throws Exception {
        File data = new File(BackendStub.DATA_DIR);
        if (change.length > 0) {
            ownData = Files.createTempDirectory("standin").toFile();
            for (File file : data.listFiles()) {
                Files.copy(file.toPath(), new File(ownData, file.getName()).toPath());
            }
            for (int i = 0; i < change.length; i += 3) {
                Path changed = new File(ownData, change[i]).toPath();
                String text = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
                if (!text.contains(change[i + 1])) {
                    throw new IllegalArgumentException(change[i + 1] + " is not in " + change[i]);
                }
                Files.write(changed, text.replace(change[i + 1], change[i + 2]).getBytes(StandardCharsets.UTF_8));
            }
            data = ownData;
        }
        stub = new BackendStub(data, 0);
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, String> setting : stub.appSettings().entrySet()) {
            Preferences.setValue(setting.getKey(), setting.getValue());
        }
    }

    /** Logs in as the stand-in's household demo/demo: see {@link #login(String, String)}. */
    public Household login() throws Exception {
        return login("demo", "demo");
    }

    /**
     * Logs in through the app's own code, as a user does at startup: the operator configuration
     * loads from the stand-in once a screen exists (Splash's step, before the login screen shows,
     * so the screen's feature checks find it), then the login screen is filled in and its OK
     * button pressed; its task authenticates the household, registers this device if it is new
     * and stores the credentials in the settings (so a later Splash logs in without a screen).
     * Call it on the test's thread of a Robolectric test.
     *
     * @return the logged-in household
     * @throws AssertionError when the login screen does not close with success in 30 s (a refused
     *         login shows the handler's error dialog and leaves the screen open)
     */
    public Household login(String userName, String password) throws Exception {
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).create();
        IViewHandler.createInstance();
        if (!submit(screen.start().resume().visible().get(), userName, password)) {
            throw new AssertionError("login of " + userName + " refused");
        }
        return IViewHandler.getInstance().getHousehold();
    }

    /**
     * Fills in the open login screen and presses its OK button, running the main looper until the
     * screen closes or its button is pressable again (a refused login), for up to 30 s.
     *
     * @return whether the screen closed with RESULT_OK
     */
    public static boolean submit(Login screen, String userName, String password) throws InterruptedException {
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(userName);
        ((EditText) form.getChildAt(1)).setText(password);
        View ok = form.getChildAt(2);
        ok.performClick();
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (!screen.isFinishing() && !ok.isClickable() && System.currentTimeMillis() < end);
        return screen.isFinishing() && shadowOf(screen).getResultCode() == Activity.RESULT_OK;
    }

    /**
     * Logs in as demo and opens the start screen the way Splash's last steps do (image loader,
     * configuration, login, the handler's start, the start action).
     *
     * @param awaitGuide whether to wait first (up to 20 s) until the guide that the events handler
     *        downloads is in the guide database
     * @return the start screen, built and loaded
     */
    public Activity home(boolean awaitGuide) throws Exception {
        processStart();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(host);
        DisplayUtils.setMetrics(host.getResources().getDisplayMetrics());
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
        login();
        AppHelper.initialize(host);
        IViewHandler.getInstance().init2();
        if (awaitGuide)
            awaitGuide();
        Application application = Session.getInstance().getConfig();
        Action action = new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
        action.setScreen(application.getStartScreen());
        action.setContent(application.getStartCatalog());
        action.executeWithFlag(null, null, null, true);
        return next(host);
    }

    /** Does what Android does when the app's process starts, before its first screen. */
    public static void processStart() {
        // the framework's clock (Time.setToNow) reads Robolectric's clock: set it to the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the system creates the manifest's content provider (the guide database) at process start
        Robolectric.setupContentProvider(SqlDbProvider.class, "com.lormeno.twintv.d3.sqldbprovider");
    }

    private static void awaitGuide() throws InterruptedException {
        // the events handler downloads the guide when it is first asked for (the home screen's channel tiles do)
        HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Cursor cursor = SqlDbProvider.contentUri == null ? null
                    : RuntimeEnvironment.getApplication().getContentResolver().query(SqlDbProvider.contentUri, null, null, null, null);
            int rows = 0;
            try {
                rows = cursor == null ? 0 : cursor.getCount();
            } catch (IllegalStateException | SQLiteException closedByACopiedGuide) {
                // the guide compiler closed the database under the cursor, or has not yet made its
                // table in the new one: ask again
            }
            if (cursor != null)
                cursor.close();
            if (rows > 0)
                return;
            idle(100);
        }
        throw new AssertionError("the guide did not load");
    }

    /** Opens the main menu of a screen and taps the item with the given title; returns the screen it opens. */
    public static Activity openFromMenu(Activity screen, String title) throws Exception {
        ViewGroup items = menuItems((TwinTVBaseActivity) screen);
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
        // up to 10 s more on a loaded machine
        for (long end = System.currentTimeMillis() + 10000; (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.d_menu_list) == null) && System.currentTimeMillis() < end; )
            idle(100);
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_menu_list);
    }

    /** A finger's tap on a view of a screen: touch down and up at its middle, as the screen gets them. */
    public static void tap(Activity screen, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** The screens that next() built in this test. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Builds the activity that {@code from} started last, as the system would, and lets it load. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        idle(1500);
        return screen.get();
    }

    /**
     * Runs the main looper for the given time, so that background tasks post their results; the
     * looper's clock moves on with the real time, so delayed tasks and animations run when due.
     */
    public static void idle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        do {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper(System.currentTimeMillis() - last, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void after() {
        // A screen left resumed keeps its timers (the player's periodic checks), which would post
        // into the next test's looper without this test's login: it is paused, as on leaving it.
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isResumed())
                screen.pause();
        }
        screens.clear();
        // The windows a test opened would still lay out in the next test's looper, without this
        // test's handlers: they close with the test, its dialogs first (the app keeps some to
        // dismiss later).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // The handlers are process-wide: the next test starts without this one's login.
        HandlerRegistry.logout(false);
        IViewHandler.reset();
        stub.stop();
        if (ownData != null) {
            for (File file : ownData.listFiles()) {
                file.delete();
            }
            ownData.delete();
        }
    }
}
