package backendstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app from Splash against the back-end stand-in, with Robolectric as the Android host
 * (not a test: run it by name, {@code mvn -B -q test -Dtest=AppRun}). Like Android it opens each
 * screen the app starts (pausing the one resumed before), hands the results of startActivityForResult
 * back to the caller, draws the top screen each frame and fires alarms when due; it
 * prints the class of each screen it reaches and saves a PNG of it in target/app-run. It stops when
 * nothing has happened for 8 s: with the shipped data at the login screen. The system properties
 * iView.userName and iView.password become the app's stored login settings, with which it logs in
 * and reaches the home screen. The host is the stand-in's registered device, demo-device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /** Open screens, the top one last: {controller, the intent that started it, request code or -1}. */
    private final List<Object[]> screens = new ArrayList<>();
    private final File outDir = new File("target/app-run");
    private int shots;
    /** The screen that is resumed, or null while none is. */
    private ActivityController<? extends Activity> resumed;
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        for (String key : new String[] {"iView.userName", "iView.password"}) {
            if (System.getProperty(key) != null) {
                Preferences.setValue(key, System.getProperty(key));
            }
        }
        // this host is the stand-in's registered device
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");
        outDir.mkdirs();
        for (File old : outDir.listFiles()) {
            old.delete();
        }
        StandInBackend.processStart();
        // alarms go off when due, as the system's alarm manager fires them
        ShadowAlarmManager.setAutoSchedule(true);
        open(Robolectric.buildActivity(Splash.class), null, -1);
        // the activities the app starts, whichever starts them
        ShadowActivity starts = shadowOf(top());
        long quietUntil = System.currentTimeMillis() + 8000;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // the app's clock runs with the real one, so what it posts with a delay runs in time
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // a start (of any thread) is recorded with its request code last, so that one is taken first
            IntentForResult forResult = starts.getNextStartedActivityForResult();
            if (forResult != null) {
                Intent started = starts.getNextStartedActivity();
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                if (!screens.isEmpty() && !top().isFinishing()) {
                    snap(top());
                }
                // the resumed screen (finishing or not) pauses before the next one resumes
                pauseResumed();
                open(Robolectric.buildActivity(type, started), started, forResult.requestCode);
                quietUntil = System.currentTimeMillis() + 8000;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity screen = controller(i).get();
                if (screen.isFinishing()) {
                    close(i);
                    quietUntil = System.currentTimeMillis() + 8000;
                }
            }
            // a display draws every frame (some views fill their cells when first drawn)
            if (!screens.isEmpty()) {
                draw(top());
            }
        }
        if (!screens.isEmpty()) {
            snap(top());
        }
    }

    private void open(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
        screens.add(new Object[] {controller, intent, requestCode});
        controller.setup().visible();
        resumed = controller;
        System.out.println("SCREEN " + controller.get().getClass().getName());
    }

    /**
     * Closes the finished screen as Android does: it pauses (if it was resumed), its caller, when it
     * asked for a result, gets it and is resumed if now on top, and then the screen stops.
     */
    private void close(int index) throws Exception {
        Object[] closed = screens.remove(index);
        ActivityController<? extends Activity> controller = (ActivityController<? extends Activity>) closed[0];
        boolean wasTop = index == screens.size();
        snap(controller.get());
        if (resumed == controller) {
            pauseResumed();
        }
        int requestCode = (Integer) closed[2];
        if (requestCode >= 0 && index > 0) {
            Activity caller = controller(index - 1).get();
            shadowOf(caller).receiveResult((Intent) closed[1], shadowOf(controller.get()).getResultCode(),
                    shadowOf(controller.get()).getResultIntent());
        }
        if (wasTop && !screens.isEmpty() && !top().isFinishing()) {
            resumed = controller(screens.size() - 1).resume();
        }
        controller.stop().destroy();
    }

    /** Pauses the screen that is resumed, if one is: a screen pauses once, not again when it closes. */
    private void pauseResumed() {
        if (resumed != null) {
            resumed.pause();
            resumed = null;
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> controller(int index) {
        return (ActivityController<? extends Activity>) screens.get(index)[0];
    }

    private Activity top() {
        return controller(screens.size() - 1).get();
    }

    /** Draws the screen as a display's frame; null while it has no size. */
    private Bitmap draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        decor.draw(new Canvas(frame));
        return frame;
    }

    private void snap(Activity screen) throws Exception {
        Bitmap bitmap = draw(screen);
        if (bitmap == null) {
            return;
        }
        File png = new File(outDir, (++shots) + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png.getPath());
    }
}
