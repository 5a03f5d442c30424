/*
 * Opens Messages by executing an action directly. It then stops the backend stub and fakes a
 * network loss by clearing the active network and broadcasting CONNECTIVITY_ACTION. The test waits
 * for a shown dialog whose message is the localised NM_badNetwork text. It then fakes a Wi-Fi
 * reconnect and checks that this same dialog is no longer showing. Both await and
 * connectivityChanges idle the main looper, so receivers and posted UI work run on the test
 * thread.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J28: losing the network while the back end is out of reach shows the network error; reconnecting closes it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, idling the main looper each round; it
     * returns quietly on timeout, so the caller asserts afterwards.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Sets the active network, where null means none, before broadcasting, so a receiver that
     * queries the active network sees the new one. The looper is idled so the broadcast is handled
     * at once.
     */
    private static void connectivityChanges(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The showing network error dialog, whether the 5 s message popup came before or after it. */
    private static Dialog networkError() {
        // Dialogs without an android.R.id.message view are skipped; a match must be both showing
        // and carry the badNetwork text, or null is returned.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && message != null && message.getText().toString().equals(Application.getString(TextKey.NM_badNetwork)))
                return shown;
        }
        return null;
    }

    @Test
    public void networkErrorShowsOnLossAndClosesOnReconnect() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        backend.login();
        TestHouseholdHandler.uninstall();
        IViewHandler.getInstance().loadMessages();
        Action open = new Action("OpenMessages", null, KeyAction.OPENITEM, false);
        open.setScreen(new MenuGroup("screen-messages", "Messages", "THMultiPane"));
        open.setContent(new Catalog(new ContentReference("zw:messages")));
        open.execute(null, new ActionEvent(EventCategory.ui, "OpenMessages"), null);
        // The screen is only built and set up; the test does not need to keep a reference to it.
        Robolectric.buildActivity(HMultiPane.class, shadowOf(AppHelper.getActivity()).getNextStartedActivity()).setup();

        // The stub is stopped first, so the back end is out of reach as well as the network.
        backend.stub.stop();
        // A null active network means no connection at all.
        connectivityChanges(null);
        await(() -> networkError() != null);
        Dialog error = networkError();
        assertTrue(error != null && error.isShowing());

        // A connected Wi-Fi network comes back.
        connectivityChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // No wait is needed, as connectivityChanges already idled the looper; the same dialog
        // instance must be dismissed.
        assertFalse(error.isShowing());
    }
}
