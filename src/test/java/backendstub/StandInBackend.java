package backendstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Household;

/**
 * Test rule: starts the back-end stand-in on a free port of this machine and points the app's
 * settings at it (a Robolectric test: the settings live in the app's SharedPreferences).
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
     * loads from the stand-in (Splash's step), then the login screen is filled in and its OK
     * button pressed; its task authenticates the household, registers this device if it is new
     * and stores the credentials in the settings (so a later Splash logs in without a screen).
     * Call it on the test's thread of a Robolectric test.
     *
     * @return the logged-in household
     * @throws AssertionError when the login screen does not close with success in 30 s (a refused
     *         login shows the handler's error dialog and leaves the screen open)
     */
    public Household login(String userName, String password) throws Exception {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        IViewHandler.createInstance();
        if (!submit(screen, userName, password)) {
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

    @Override
    protected void after() {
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
