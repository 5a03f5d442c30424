/*
 * Runs a SHARE Action on an AppContext whose catalog holds one film asset, with the ShareInterface
 * preference naming SocialHandler and a test household handler installed. The dialog it opens
 * lists exactly one button. Clicking that button starts an ACTION_CHOOSER intent that wraps an
 * ACTION_SEND with the text "Like Film". tearDown uninstalls the household handler after each
 * test.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J25: SHARE lists the share handlers' actions; picking "other" offers the item's text to the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @After
    public void tearDown() {
        // Uninstalling here stops the household handler installed in the test from carrying over
        // into later tests.
        TestHouseholdHandler.uninstall();
    }

    @Test
    public void pickingOtherSharesTheItemThroughTheChooser() throws Exception {
        // Application-wide setup runs before the share action: the app context, the helper bound
        // to this activity and the display metrics.
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(activity);
        DisplayUtils.setMetrics(activity.getResources().getDisplayMetrics());
        // This preference names SocialHandler as the share handler.
        Preferences.putString("ShareInterface", "SocialHandler");
        TestHouseholdHandler.install("0000");
        Asset film = new Asset("a1", "Film");
        // The asset's name is set to "Film", the word that ends the expected share text "Like
        // Film".
        film.setName("Film");
        AppContext context = new AppContext(null, new Catalog(Arrays.asList(film)));

        // SHARE is executed with a UI event and a null third argument, which opens the action list
        // dialog.
        new Action("Share", null, KeyAction.SHARE, false).execute(context, new ActionEvent(EventCategory.ui, "Share"), null);
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
        // The list holds exactly one button, the handler's only action, and the test clicks it.
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();

        Intent chooser = null;
        // This loop runs at most 200 rounds of 10 ms, about two seconds. Each round runs the
        // main-looper messages and then takes the next started activity, if any.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT.
        Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Like Film", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
