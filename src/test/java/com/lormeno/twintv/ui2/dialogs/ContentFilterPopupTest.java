/*
 * Drives ContentFilterPopup with one adult-filter item bound to a CategoryFilter, and checks that
 * selecting the item changes the filter only when the PIN dialog is confirmed with the PIN
 * installed through TestHouseholdHandler. A wrong PIN leaves parental control enabled, the right
 * one disables it, and cancelling the dialog changes nothing. The household handler is global, so
 * tearDown uninstalls it after each test.
 */
package com.lormeno.twintv.ui2.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.ui.dialogs.PinDialog;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J19: the adult filter is switched only after the household PIN is entered in the PIN popup. */
@RunWith(RobolectricTestRunner.class)
public class ContentFilterPopupTest {

    /**
     * Selects position 0, which opens a PinDialog, types the PIN and presses OK. It then idles the
     * main looper so that work posted by the check runs before the caller asserts.
     */
    private static void enterPin(ContentFilterPopup popup, String pin) {
        popup.onItemClick(null, null, 0, 0);
        PinDialog pinDialog = (PinDialog) ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.d_pincode_edit)).setText(pin);
        pinDialog.findViewById(R.id.d_pincode_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Runs after every test so the installed PIN does not carry over into other tests.
        TestHouseholdHandler.uninstall();
    }

    @Test
    public void adultFilterTogglesOnlyWithTheHouseholdPin() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // AppHelper needs the application context and the activity before the popup is built.
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        AppHelper.initialize(activity);
        TestHouseholdHandler.install("4321");
        CategoryFilter filter = new CategoryFilter(null);
        ArrayList items = new ArrayList();
        // The only item is a pair of strings naming the adult filter, so it sits at position 0.
        items.add(new String[] {"ADULT_FILTER", "ITEM"});
        ContentFilterPopup popup = new ContentFilterPopup(activity, items, filter, false);

        // 1111 differs from the installed 4321, so parental control still reads as enabled.
        enterPin(popup, "1111");
        assertTrue(filter.isParentalControlEnabled());

        // The matching PIN switches parental control off.
        enterPin(popup, "4321");
        assertFalse(filter.isParentalControlEnabled());

        // Cancel leaves the filter as it is.
        popup.onItemClick(null, null, 0, 0);
        // The newest dialog is the one the click above opened; its cancel button closes it without
        // a PIN.
        ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(filter.isParentalControlEnabled());
    }
}
