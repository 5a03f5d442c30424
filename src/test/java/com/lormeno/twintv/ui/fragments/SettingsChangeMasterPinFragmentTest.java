package com.lormeno.twintv.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.Household;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: the master PIN page stores a new PIN only after the current one is given. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangeMasterPinFragmentTest {

    private static void submit(View page, String oldPin, String newPin) {
        ((EditText) page.findViewById(R.id.page_editold)).setText(oldPin);
        ((EditText) page.findViewById(R.id.page_edit1)).setText(newPin);
        ((EditText) page.findViewById(R.id.page_edit2)).setText(newPin);
        page.findViewById(R.id.page_ok).performClick();
    }

    @Test
    public void newPinIsStoredAfterTheCurrentOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        AppHelper.initialize(activity);
        TestHouseholdHandler.install("1234");
        SettingsChangeMasterPinFragment fragment = new SettingsChangeMasterPinFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Household household = TestHouseholdHandler.getInstance().getHousehold();

        submit(fragment.getView(), "1111", "4321");
        assertEquals("settingsMasterpinErrOld", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", household.getPinCode());

        submit(fragment.getView(), "1234", "4321");
        for (int i = 0; i < 100 && !"settingsMasterpinSucceeded".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("settingsMasterpinSucceeded", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", household.getPinCode());
        assertTrue(household.isChanged());
        assertEquals("", ((EditText) fragment.getView().findViewById(R.id.page_editold)).getText().toString());
    }
}
