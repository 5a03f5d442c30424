/*
 * Runs the create- and delete-reminder actions against an event of a channel and checks the device
 * store's reminder lookup after each one. The app context, the helper's activity and a test
 * household are set up in that order before any action runs. The tear-down removes the household
 * again.
 */
package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.DeviceHandler;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the reminder actions on an event of a channel add and remove its reminder. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    /**
     * The installed test household is static state, so it is removed after the test to keep it out
     * of other tests.
     */
    @After
    public void tearDown() {
        TestHouseholdHandler.uninstall();
    }

    @Test
    public void reminderActionsAddAndRemoveTheEventsReminder() {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        TestHouseholdHandler.install("0000");
        // The event starts an hour from now and ends an hour later. `DeviceHandlerTest` shows that
        // a reminder for an ended event is not kept.
        int now = (int) (System.currentTimeMillis() / 1000);
        Event event = new Event("e9", "News", now + 3600, now + 7200, null, 0, 0, null, null);
        Channel channel = new Channel("101", "One", "One", null, false, false, false, true, false, null);
        List events = new ArrayList();
        events.add(event);
        channel.setItems(events);
        // The event reaches the actions only through this context's channel, since `execute` gets
        // no item of its own.
        AppContext context = new AppContext(null, channel);
        ActionEvent trigger = new ActionEvent(EventCategory.ui, "Remind");

        new Action("Remind", null, KeyAction.CREATEREMINDER, false).execute(context, trigger, null);
        assertNotNull(DeviceHandler.getInstance().getReminder(event));

        // The same context and trigger are reused, so the delete acts on the event that the create
        // just stored.
        new Action("Forget", null, KeyAction.DELETEREMINDER, false).execute(context, trigger, null);
        assertNull(DeviceHandler.getInstance().getReminder(event));
    }
}
