/*
 * Runs the app's startup sequence as a state machine. The state field holds the current
 * SplashState, updateMenuList posts a StartupStepRunner to run it on the UI thread, and
 * applyScreenTitle moves state to the next enum constant and runs that. On their normal path, step
 * methods such as checkLanguage, performLogin and checkMasterPincode either call applyScreenTitle
 * or start another activity; onActivityResult then reruns the current state, relaunches the
 * splash, or exits. Static flags outlive each splash instance and decide which event is logged for
 * the language, login and splash screens.
 */
package com.lormeno.twintv.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.lormeno.twintv.application2.Login_Guest;
import com.lormeno.twintv.application2.Login_Pair;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Provider;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Feature;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.model.LoginMode;
import com.lormeno.twintv.data2.api.SupportedFeatures;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** Splash screen that runs the startup sequence. */
public class Splash extends TwinTVBaseActivity {

    public Splash() {
        super();
    }

    /**
     * Wall-clock milliseconds taken at the start of every onCreate; because it is static, each new
     * splash instance overwrites it.
     */
    public static long startTime;

    /**
     * Set when the language selection opens because no language is configured. It makes
     * performLogin log the login screen as reached by the OK button, and it is cleared when the
     * plain Login activity starts.
     */
    static boolean firstLaunch = false;

    /**
     * Set just before the plain Login activity starts. openStartScreen and onPause then attribute
     * the next screen to the login button, and onPause clears it outside the login state.
     */
    static boolean loginStarted = false;

    /** When true, the user has logged out. */
    public static boolean loggedOut = false;

    /** When true, the guest login screen is skipped. */
    public static boolean guestLoginDisabled = false;

    /**
     * Length of the loading animation in milliseconds; onCreate replaces this default with the
     * styler's loading-animation-duration, which is given in seconds.
     */
    public static float loadingAnimationDuration = 1800.0f;

    /**
     * Process-wide guard so that the QA exception handler is installed only once, even when the
     * splash is recreated.
     */
    private static boolean exceptionHandlerInstalled = false;

    /**
     * Current startup step. It starts at init for each new instance, is moved on only by
     * applyScreenTitle, and is reset to init by onNetworkChanged.
     */
    SplashState state = SplashState.init;

    /** Result of login operation. */
    Household loginResult;

    /**
     * Sets up the shared image loader. It shows the loading state, builds an HTTP client for image
     * downloads, picks a memory cache by platform level, initialises ImageLoader, resets handler
     * login state and then advances to the next startup step.
     */
    static void initImageLoader(final Splash splash) {
        splash.showExitWarning();
        splash.showLoading();
        // Connect and read timeouts are 10000 ms each and the socket buffer is 8192 bytes;
        // stale-connection checks are off and redirects are not followed.
        final BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        final SchemeRegistry registry = new SchemeRegistry();
        // Only the plain http scheme is registered, on port 80. The thread-safe manager lets the
        // loader's download threads share this one client.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        final DisplayImageOptions displayOptions = AppHelper.buildImageOptions(true, false, 1).build();
        final ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(splash.getApplicationContext())
                .imageDownloader(new HttpClientImageDownloader(splash.getApplicationContext(), new DefaultHttpClient(manager, params)))
                .defaultDisplayImageOptions(displayOptions).denyCacheImageMultipleSizesInMemory()
                .imageDecoder(new ImageLoaderPlugin((byte) 0));
        L.disableLogging();
        final ImageLoaderConfiguration.Builder cacheConfigBuilder;
        // Platform levels below 9 use a cache of weak references, which the garbage collector may
        // clear at any time; later levels use a size-bounded LRU cache.
        if (Build.VERSION.SDK_INT < 9) {
            cacheConfigBuilder = configBuilder.memoryCache(new WeakMemoryCache());
        } else {
            // an eighth of the available heap, in bytes
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
            // With a 64 MB heap: 67108864 bytes / 8 = 8388608 bytes.
            cacheConfigBuilder = configBuilder.memoryCache(new LruMemoryCache(cacheSize));
        }
        // The singleton must be initialised before any image is displayed through ImageLoader.
        ImageLoader.getInstance().init(cacheConfigBuilder.build());
        HandlerRegistry.logout(false);
        // Advances to the next step only after the loader exists and earlier handlers are reset.
        splash.applyScreenTitle();
    }

    /**
     * Package-level entry to the private logStartupScreen, so other classes in this package can
     * log a startup screen open; it does nothing until isSessionReady is true.
     */
    static void logScreen(final ActionEvent actionEvent, final MenuGroup menuGroup) {
        logStartupScreen(actionEvent, menuGroup);
    }

    /**
     * Creates the iView handler and advances when that feature is enabled. When the feature is
     * off, it posts the back-layout update instead and does not advance here.
     */
    static void initIView(final Splash splash) {
        if (AppHelper.isFeatureEnabled(Feature.IVIEW)) {
            try {
                IViewHandler.createInstance();
                splash.applyScreenTitle();
            } catch (final Throwable e) {
                e.printStackTrace();
                splash.runOnUiThread(new IViewErrorRunnable(splash));
            }
        } else {
            splash.updateBackLayout();
        }
    }

    /**
     * Makes sure a UI language is chosen before login. A configured language, or the only one on
     * offer, lets startup advance; otherwise the language selection activity opens and its result
     * comes back under request code 3.
     */
    static void checkLanguage(final Splash splash) {
        String language = Session.getInstance().getConfig().getLanguage();
        // The loading state is hidden first and shown again only on the path that continues
        // startup, so it stays hidden behind the language selection.
        splash.hideLoading();
        if (language == null) {
            final List languages = Session.getInstance().getConfig().getLanguages();
            // With exactly one available language, that one is picked automatically. An empty list
            // or a list with several languages leaves the language null.
            if (languages.size() == 1) {
                Session.getInstance().getConfig().setLanguage((String) languages.get(0));
                language = Session.getInstance().getConfig().getLanguage();
            }
        }
        if (language == null) {
            // Marks this run as a first launch, so the later login screen is logged as reached
            // through the OK button of the language screen.
            firstLaunch = true;
            if (isSessionReady()) {
                logStartupScreen(new ActionEvent(EventCategory.system, "APPLICATION_OPENED"),
                        new MenuGroup(null, "LanguageSelectionScreen", null));
            }
            // On RESULT_OK, onActivityResult relaunches Splash from scratch instead of continuing
            // in this instance.
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), LanguageSelection.class), 3);
        } else {
            splash.showLoading();
            splash.applyScreenTitle();
        }
    }

    /**
     * Fetches the remote update descriptor on the calling thread. It posts the update dialog to
     * the UI thread when a newer version exists; otherwise startup advances. A failed fetch yields
     * empty properties, which isUpdateAvailable treats as no update.
     */
    static void checkForUpdate(final Splash splash) {
        final Properties properties = fetchUpdateProperties();
        if (splash.isUpdateAvailable(properties)) {
            splash.runOnUiThread(new UpdateDialogRunnable(splash, properties));
        } else {
            splash.applyScreenTitle();
        }
    }

    /**
     * Logs in with the first household handler and keeps the result in loginResult. A non-null
     * household advances startup; null opens a login activity under request code 1, and a
     * successful result reruns this step. A HandlerException shows its message and buttons in an
     * error dialog and resets the account.
     */
    static void performLogin(final Splash splash) {
        try {
            boolean guestAllowed = false;
            splash.loginResult = HandlerRegistry.getInstance().getHouseholdHandlers()[0].login();
            // A null household means there is no usable login. The login screen open is logged
            // with the event that led there: the OK button on first launch, the logout button
            // after a logout, otherwise an app open.
            if (splash.loginResult == null) {
                if (isSessionReady()) {
                    if (firstLaunch) {
                        logStartupScreen(new ActionEvent(EventCategory.ui, "OkButton"),
                                new MenuGroup(null, "LoginScreen", null));
                    } else if (loggedOut) {
                        logStartupScreen(new ActionEvent(EventCategory.ui, "LogoutButton"),
                                new MenuGroup(null, "LoginScreen", null));
                    } else {
                        logStartupScreen(new ActionEvent(EventCategory.system, "APPLICATION_OPENED"),
                                new MenuGroup(null, "LoginScreen", null));
                    }
                }
                final List providers = Session.getInstance().getProviders();
                // Stops at the first provider that allows guests; with no providers, guestAllowed
                // stays false.
                for (int i = 0; i < providers.size() && !guestAllowed; i++) {
                    guestAllowed = ((Provider) providers.get(i)).isGuestAllowed();
                }
                // Guest login needs three things: it is not disabled for this run, it is enabled
                // in the config, and at least one provider allows it. Otherwise pairing-code mode
                // selects Login_Pair, and any other mode falls back to the plain Login activity.
                if (!guestLoginDisabled && Session.getInstance().getConfig().isGuestLoginEnabled() && guestAllowed) {
                    splash.startActivityForResult(new Intent(splash.getApplicationContext(), Login_Guest.class), 1);
                } else if (Session.getInstance().getConfig().getLoginMode() == LoginMode.pairingCode) {
                    splash.startActivityForResult(new Intent(splash.getApplicationContext(), Login_Pair.class), 1);
                } else {
                    // The one-shot flags are cleared on the plain Login fallback, so a later
                    // startup run begins without them.
                    firstLaunch = false;
                    loggedOut = false;
                    guestLoginDisabled = false;
                    final Intent intent = new Intent(splash.getApplicationContext(), Login.class);
                    loginStarted = true;
                    splash.startActivityForResult(intent, 1);
                }
            } else {
                // Reached only with a non-null household, which checkMasterPincode later reads.
                splash.applyScreenTitle();
            }
        } catch (final HandlerException e) {
            // The handler's error payload supplies the dialog message, and the exception message
            // is passed along as the error code.
            final Payload error = e.getErrorText();
            final String code = e.getMessage();
            final String message = error.getMessage();
            final String[] options = Payload.getButtons();
            splash.runOnUiThread(new LoginErrorRunnable(splash, message, options, code));
            // The account reset is attempted after the dialog is posted. A failure of the reset
            // itself is only printed, so the dialog still shows.
            try {
                HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();
            } catch (final Exception resetException) {
                resetException.printStackTrace();
            }
        }
    }

    /**
     * Opens master PIN entry under request code 2 when the household handler supports BASIC, guest
     * login is off, and the household's PIN is null or empty; otherwise it advances. Once the
     * first two conditions hold, it dereferences loginResult, which only performLogin assigns.
     */
    static void checkMasterPincode(final Splash splash) {
        if (HandlerRegistry.getInstance().getHouseholdHandlers()[0].isSupported(SupportedFeatures.BASIC)
                && !Session.getInstance().getConfig().isGuestLoginEnabled()
                && (splash.loginResult.getPinCode() == null || splash.loginResult.getPinCode().length() == 0)) {
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), MasterPincode.class), 2);
        } else {
            splash.applyScreenTitle();
        }
    }

    /**
     * Ends startup. It builds an open-item action for the configured start screen and start
     * catalog and runs it with an event naming the login button if Login was opened in this run,
     * otherwise an app open. Then it finishes the splash.
     */
    static void openStartScreen(final Splash splash) {
        final Action action = new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
        final Application application = Session.getInstance().getConfig();
        action.setScreen(application.getStartScreen());
        action.setContent(application.getStartCatalog());
        if (loginStarted) {
            action.executeWithFlag(null, new ActionEvent(EventCategory.ui, "LoginButton"), null, true);
        } else {
            action.executeWithFlag(null, new ActionEvent(EventCategory.system, "APPLICATION_OPENED"), null, true);
        }
        splash.finish();
    }

    /**
     * Records the start time, loads the splash stylesheet before the base class builds the
     * activity, and inflates the layout. It then starts the state machine with updateMenuList,
     * which runs the init state on the UI thread.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        loadStylesheet("css/screens/splashScreen.css");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final String appVersion = AppHelper.getAppVersionName();
        // Installed only when no crash-reporting app id is stored, the version name ends with qa,
        // and no earlier splash has installed it.
        if (Preferences.getString("hockeyapp.appid", "").length() <= 0 && appVersion.endsWith("qa") && !exceptionHandlerInstalled) {
            // QA build without crash reporting: install a custom exception handler
            Thread.setDefaultUncaughtExceptionHandler(new QaExceptionHandler(this));
            exceptionHandlerInstalled = true;
        }
        TwinTVVideoView.getUniqueIdentifier(this);

        updateMenuList();
        styleTitleViews();

        final String animationDuration =
                IxletecStyler.getConfigValue(this.getApplicationContext(),
                        "loading-animation-duration");
        // The configured value is in seconds, so 1.5 becomes 1500.0 milliseconds.
        if (animationDuration != null && animationDuration.length() > 0) {
            Splash.loadingAnimationDuration = (Float.parseFloat(animationDuration) * 1000);
        }

        new StringBuilder("CPU info: ").append(AppHelper.readCpuInfo()).append("; ")
                .append(System.getProperty("http.keepAlive"));
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        final long usedSeconds = System.currentTimeMillis() - Splash.startTime;
    }

    /**
     * Moves to the next startup state and runs it.
     */
    final void applyScreenTitle() {
        // Wraps around by modulo: with N states, the last state's ordinal plus one equals N, and N
        // mod N is 0, so state returns to the first constant.
        state = SplashState.values()[(state.ordinal() + 1) % SplashState.values().length];
        updateMenuList();
    }

    /**
     * Runs the current startup state on the UI thread.
     */
    void updateMenuList() {
        // runOnUiThread runs the step at once when already on the UI thread and queues it
        // otherwise. The state itself is not changed here, so the current step simply runs again.
        runOnUiThread(new StartupStepRunner(this));
    }

    /** Exits the splash screen. */
    @Override
    public void onBackPressed() {
        // Finishing is also the outcome of a cancelled login, PIN or language result, since
        // onActivityResult routes those through here.
        finish();
    }

    @Override
    protected final void refreshContent() {
        // do nothing here
    }

    @Override
    public final AppContext getCurrentScreen() {
        return null;
    }

    /**
     * Does nothing until isSessionReady confirms a session and a first logging handler, so early
     * steps can call it before handlers exist.
     */
    private static void logStartupScreen(final ActionEvent actionEvent, final MenuGroup menuGroup) {
        if (isSessionReady()) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(actionEvent, menuGroup, null, null);
        }
    }

    /**
     * Builds a description of the device, its display and its memory.
     */
    final String showExitWarning() {
        String screenSize = "Unknown";
        // Masking screenLayout keeps only the size bits; any value outside the listed sizes leaves
        // Unknown.
        switch (getResources()
                        .getConfiguration()
                        .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "Large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "Normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "Small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenSize = "Undefined";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "XLarge";
                break;
            default:
                break;
        }
        final String size = getResources().getString(R.string.size);

        String dpi = "Unknown";
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the four listed density buckets get a name; any other densityDpi value stays
        // Unknown.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                dpi = "hdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                dpi = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = "mdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = "xhdpi";
                break;
            default:
                break;
        }
        final String dpiLabel = getResources().getString(R.string.dpi);

        final String layoutLabel = getResources().getString(R.string.layout);

        final float widthDpi = dm.xdpi;
        final float heightDpi = dm.ydpi;
        final float widthInches = dm.widthPixels / widthDpi;
        final float heightInches = dm.heightPixels / heightDpi;
        // Divides the diagonal in pixels by the diagonal in inches, which gives a pixels-per-inch
        // figure. For example, 1920 by 1080 pixels at 160 dpi on both axes is 12 by 6.75 inches,
        // so about 2203 pixels over 13.77 inches, which gives 160.
        int screenSizeInches = (int) Math
                .sqrt((dm.heightPixels * dm.heightPixels + dm.widthPixels * dm.widthPixels)
                        / (widthInches * widthInches + heightInches * heightInches));

        final Display display = getWindowManager().getDefaultDisplay();

        String end = "* refresh rate = " + display.getRefreshRate() + "*\n";
        end += "* package = " + getPackageName() + "*\n";
        end += "* size    = " + screenSize + "/" + size + "*\n";
        end += "* dpi     = " + dpi + "/" + dpiLabel + "(" + screenSizeInches + ") *\n";
        end += "* layout  = " + layoutLabel + "*\n";

        end += "* OS  = " + android.os.Build.VERSION.RELEASE + "/"
                + android.os.Build.VERSION.CODENAME + "/" + Build.VERSION.SDK_INT + "*\n";
        end += "* ABI  = " + android.os.Build.CPU_ABI + "/" + android.os.Build.CPU_ABI2 + "*\n";

        end += "* config  = " + getWindow().getAttributes().format + "*\n";

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String id = telephonyManager.getDeviceId();
        end += "* deviceId  = " + id + "*\n";
        final String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        end += "* androidId  = " + androidId + "*\n";

        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        int largeMemoryClass = -1;
        // getLargeMemoryClass is looked up by reflection so this runs on platform levels that lack
        // it; any failure records -1.
        try {
            final Method getLargeMemoryClass =
                    activityManager.getClass().getMethod("getLargeMemoryClass");
            largeMemoryClass = (Integer) getLargeMemoryClass.invoke(activityManager);
        } catch (final Exception e) {
            Log.w("TWINTV", "Invoking getLargeMemoryClass failed");
            largeMemoryClass = -1;
        }

        end += "* Normal heap size: " + memoryClass + "; Large heap size: " + largeMemoryClass
                + " *\n";

        final long heapSize = Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, and dividing by 1048576 gives whole megabytes: 67108864 gives 64.
        end += "* maxMemory  = " + (heapSize / (1024 * 1024)) + " MB *\n";
        end += "* OpenGL Version: " + activityManager.getDeviceConfigurationInfo().getGlEsVersion();
        return end;
    }

    /**
     * Shows the loading state of the splash screen.
     */
    final void showLoading() {
        runOnUiThread(new ShowLoadingRunnable(this));
    }
    
    /**
     * Hides the loading state of the splash screen.
     */
    final void hideLoading() {
        runOnUiThread(new HideLoadingRunnable(this));
    }

    /**
     * Loads XML update properties from the URL stored under iview.update_url. Any failure,
     * including a missing URL, a timeout or malformed XML, is printed and leaves the returned
     * Properties empty, never null.
     */
    static Properties fetchUpdateProperties() {
        final Properties ret = new Properties();

        try {
            final String url = Preferences.getString("iview.update_url", null);
            final URL remote = new URL(url);
            final URLConnection urlConn = remote.openConnection();
            urlConn.setConnectTimeout(30000);

            final InputStream in = urlConn.getInputStream();
            final BufferedInputStream bin = new BufferedInputStream(in, 1024);

            // The stream is closed in finally whether or not parsing succeeds.
            try {
                ret.loadFromXML(bin);
            } finally {
                bin.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True when version.current exceeds the installed versionCode, for example 42 against 41. A
     * missing or non-numeric property makes Integer.valueOf throw, which is caught and yields
     * false.
     */
    private boolean isUpdateAvailable(final Properties properties) {
        boolean ret = false;
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int installedVersion = packageInfo.versionCode;

            final int remoteVersion = Integer.valueOf(properties.getProperty("version.current"));
            ret = remoteVersion > installedVersion;

            new StringBuilder("Login.updateAvailable available=").append(remoteVersion)
                    .append(" > installed ").append(installedVersion);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same comparison against version.min: the update is forced when the installed versionCode is
     * below that minimum, and a missing value gives false.
     */
    final boolean isForcedUpdate(final Properties properties) {
        boolean ret = false;
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int installedVersion = packageInfo.versionCode;

            final int minVersion = Integer.valueOf(properties.getProperty("version.min"));
            ret = minVersion > installedVersion;

            new StringBuilder("Login.isForcedUpdate min=").append(minVersion)
                    .append(" > installed ").append(installedVersion);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        new StringBuilder("Splash.onActivityResult: requestCode=").append(requestCode)
                .append("; resultCode=").append(resultCode);
        // Request codes match the activities the steps start: 1 for login, 2 for master PIN, 3 for
        // language selection. For login and PIN, RESULT_OK reruns the current state;
        // RESULT_CANCELED always exits the splash.
        if (requestCode == 1) {
            // result from login
            if (resultCode == RESULT_OK) {
                data.getBooleanExtra("com.lormeno.twintv.LoginSucceeded", false);
                updateMenuList();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        if (requestCode == 2) {
            // result from master pincode
            if (resultCode == RESULT_OK) {
                updateMenuList();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        if (requestCode == 3) {
            // result from language selection
            if (resultCode == RESULT_OK) {
                // A fresh Splash starts from init with the new language configured, and this
                // instance finishes.
                final Intent intent =
                        new Intent(this,
                                com.lormeno.twintv.application.Splash.class);
                startActivity(intent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the back-layout update to the UI thread; initIView calls it instead of advancing when
     * the iView feature is off.
     */
    public final void updateBackLayout() {
        runOnUiThread(new BackLayoutUpdater(this));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    /**
     * Whether the session and a logging handler are available.
     *
     * @return true if so
     */
    static boolean isSessionReady() {
        boolean ret = false;
        try {
            // Each condition is checked before the next dereference, and any exception thrown
            // while checking counts as not ready.
            ret = Session.getInstance() != null
                    && HandlerRegistry.getInstance().getLoggingHandlers() != null
                    && HandlerRegistry.getInstance().getLoggingHandlers().length > 0 &&
                    HandlerRegistry.getInstance().getLoggingHandlers()[0] != null;
        } catch (final Exception e) {
            // not ready
        }
        return ret;
    }

    @Override
    protected void onPause() {
        // A screen close is logged only when the orientation equals the one saved at the previous
        // pause; savedOrientation is updated on every pause afterwards.
        if (savedOrientation == getResources().getConfiguration().orientation) {
            MenuGroup menuGroup = null;
            ActionEvent actionEvent = null;
            switch (state) {
                // In the login state the close is attributed to the OK button of the language
                // screen. In any other state it goes to the login button if Login was opened,
                // otherwise to an app open on the splash screen.
                case login:
                    menuGroup = new MenuGroup(null, "LanguageSelectionScreen", null);
                    actionEvent = new ActionEvent(EventCategory.ui, "OkButton");
                    break;
                default:
                    if (loginStarted) {
                        menuGroup = new MenuGroup(null, "LoginScreen", null);
                        actionEvent = new ActionEvent(EventCategory.ui, "LoginButton");
                    } else {
                        menuGroup = new MenuGroup(null, "SplashScreen", null);
                        actionEvent = new ActionEvent(EventCategory.system, "APPLICATION_OPENED");
                    }
                    // Cleared here so that a single login is attributed only once.
                    loginStarted = false;
                    break;
            }
            if (isSessionReady()) {
                if (HandlerRegistry.getInstance().getLoggingHandlers() != null
                        && HandlerRegistry.getInstance().getLoggingHandlers().length > 0
                        && HandlerRegistry.getInstance().getLoggingHandlers()[0] != null) {
                    HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(
                            actionEvent, menuGroup);
                }

            }
        }
        savedOrientation = getResources().getConfiguration().orientation;
        super.onPause();
    }

    volatile Properties updateProperties = null;

    boolean pending = false;

    @Override
    protected final void onNetworkChanged(final NetworkInfo info) {
        // When the network comes back connected while the pending dialog is showing, the dialog is
        // dismissed and startup restarts from init. Any other change goes to the base class.
        if ((info != null) && (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
                && pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
            pendingDialog = null;
            state = SplashState.init;
            updateMenuList();
        } else {
            super.onNetworkChanged(info);
        }
    }

    /** Log message with startup time. */
    public static void logStartupTime(final String message) {
        final long usedSeconds = System.currentTimeMillis() - Splash.startTime;
    }

    @Override
    public final void styleTitleViews() {
        super.styleTitleViews();

        final LinearLayout splashBgLayout =
                (LinearLayout) this.findViewById(R.id.page_splash_background);
        // With the styler enabled, the background comes from its content view style; otherwise the
        // default page drawable is used.
        if (IxletecStyler.ixletecEnabled) {
            IxletecStyler.applyStyle(splashBgLayout, "view", "content", null, null);
        } else {
            splashBgLayout.setBackgroundResource(R.drawable.background_page);
        }
    }
}
