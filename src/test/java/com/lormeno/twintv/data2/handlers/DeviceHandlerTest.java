/*
 * Checks the device store and the reminder list of `DeviceHandler`. Values are kept per section
 * and key: strings round-trip as given, other values come back through `deserialize`, and null
 * clears an entry. Reminders are found by their event until removed, and a reminder for an event
 * that has already ended is not kept.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device store (sections of string values, other values serialized) and the reminder list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHandlerTest {

    @Before
    public void setUp() {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * One shared channel serves every reminder. Its flags play no part in these tests.
     */
    private static final Channel ONE = new Channel("c1", "one", "One", null, false, false, false, false, false, null);

    private static Event event(String id, int start, int end) {
        return new Event(id, "News", start, end, null, 0, 0, null, null);
    }

    @Test
    public void storedValuesRoundTripPerSection() throws Exception {
        DeviceHandler store = DeviceHandler.getInstance();
        store.set("messages", "messageCatalog.messagesDeleted", "m1/%/");
        // A string with "%" and "/" comes back unchanged.
        assertEquals("m1/%/", store.get("messages", "messageCatalog.messagesDeleted"));
        // The same key in another section is a separate entry.
        assertNull(store.get("logging", "messageCatalog.messagesDeleted"));

        HashMap loaded = new HashMap();
        loaded.put("twintv_1", "loaded");
        store.set("epgDataLoaded", "epgDataLoaded", loaded);
        // A map is stored serialized, and `deserialize` gives back an equal map.
        assertEquals(loaded, DeviceHandler.deserialize(store.get("epgDataLoaded", "epgDataLoaded")));

        // Setting null clears the entry.
        store.set("messages", "messageCatalog.messagesDeleted", null);
        assertNull(store.get("messages", "messageCatalog.messagesDeleted"));
    }

    @Test
    public void reminderIsFoundByItsEventUntilRemoved() {
        int now = (int) (System.currentTimeMillis() / 1000);
        DeviceHandler handler = DeviceHandler.getInstance();
        Reminder reminder = handler.createReminder(new ChannelEvent(event("e1", now + 3600, now + 7200), ONE, 0), 60, 0);
        handler.add(reminder);
        // A fresh event with the same id finds the reminder, so the lookup goes by event, not by
        // object identity.
        assertSame(reminder, handler.getReminder(event("e1", now + 3600, now + 7200)));
        // A different id, "e2", at the same times finds nothing.
        assertNull(handler.getReminder(event("e2", now + 3600, now + 7200)));
        handler.remove(reminder);
        assertNull(handler.getReminder(event("e1", now + 3600, now + 7200)));
    }

    @Test
    public void reminderOfAnEndedEventIsDropped() {
        int now = (int) (System.currentTimeMillis() / 1000);
        DeviceHandler handler = DeviceHandler.getInstance();
        // The event ended an hour ago, so the reminder is not found after `add`.
        handler.add(handler.createReminder(new ChannelEvent(event("e3", now - 7200, now - 3600), ONE, 0), 60, 0));
        assertNull(handler.getReminder(event("e3", now - 7200, now - 3600)));
    }
}
