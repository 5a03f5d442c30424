/*
 * Checks how an emergency-priority message behaves under Robolectric. The backend rule raises the
 * welcome message to emergency priority. In the first test, the messages screen is opened by
 * executing an OpenMessages action directly, and the test checks that the message is undeletable,
 * the back control is hidden and the back key is ignored. The second test waits for the message
 * popup on the home screen and follows its positive button into the messages screen.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J22: an emergency message can't be deleted, and its screen hides back and search and ignores the
 * back key; Read on its popup opens it in Messages.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyMessageTest {
    /**
     * Rewrites the welcome message in messages.xml from normal to emergency priority, so both
     * tests see that one message as an emergency.
     */
    @Rule
    public StandInBackend backend = new StandInBackend("messages.xml", "id=\"msg-welcome\" priority=\"normal\"", "id=\"msg-welcome\" priority=\"emergency\"");

    @Test
    public void emergencyMessageHoldsTheScreen() throws Exception {
        // The image loader gets a default configuration before the messages screen is built here
        // by hand.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        backend.login();
        TestHouseholdHandler.uninstall();
        // Messages are fetched before the action runs, so the catalog read later already holds the
        // welcome message at index 0.
        IViewHandler.getInstance().loadMessages();
        Catalog messages = new Catalog(new ContentReference("zw:messages"));
        // The action is built by hand with the Messages screen and the zw:messages catalog, then
        // executed as a UI event; it asks the current activity to start the screen.
        Action open = new Action("OpenMessages", null, KeyAction.OPENITEM, false);
        open.setScreen(new MenuGroup("screen-messages", "Messages", "THMultiPane"));
        open.setContent(messages);
        open.execute(null, new ActionEvent(EventCategory.ui, "OpenMessages"), null);
        // Robolectric only records a started activity, so the intent recorded on AppHelper's
        // current activity is taken and HMultiPane is built and set up from it.
        HMultiPane screen = Robolectric.buildActivity(HMultiPane.class, shadowOf(AppHelper.getActivity()).getNextStartedActivity()).setup().get();

        // The first catalog item is the welcome message, which must not be deletable at emergency
        // priority.
        assertFalse(((Message2) screen.catalog.loadItems().get(0)).isDeletable());
        // GONE rather than INVISIBLE: the back control takes no room at all.
        assertEquals(View.GONE, screen.findViewById(R.id.page_back).getVisibility());
        // The back key is ignored, so after onBackPressed the screen must not be finishing.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void readOnItsPopupOpensTheMessageInMessages() throws Exception {
        // home(false) gives the home activity after login; the popup and the intent it starts are
        // expected on it.
        Activity home = backend.home(false);
        IViewHandler.getInstance().loadMessages();
        // the popup comes 5 s after the messages, before Messages was ever opened
        for (long end = System.currentTimeMillis() + 20000; ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        // The wait above times out after 20 s without failing; if no dialog came,
        // getLatestAlertDialog is null here and the test fails with an exception. The positive
        // button is Read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles 300 ms so the Read handler has time to start the Messages screen from home.
        StandInBackend.idle(300);
        Intent messages = shadowOf(home).getNextStartedActivity();
        assertEquals(HMultiPane.class.getName(), messages.getComponent().getClassName());
        // takePendingAction reads the action carried in the started intent; its item must be the
        // welcome message, titled Welcome.
        assertEquals("Welcome", TwinTVBaseActivity.takePendingAction(messages, null).getItem().getTitle().toString());
    }
}
