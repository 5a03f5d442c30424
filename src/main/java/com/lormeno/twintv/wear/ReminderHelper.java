package com.lormeno.twintv.wear;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.interfaces.ReminderList;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.handlers.DeviceHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.List;

/**
 * Each method resolves the channel from serviceId and, among its guide events, the one whose content
 * reference (the programContentReference the watch was sent) equals epgId.
 */
public final class ReminderHelper {

    public static void setReminder(String epgId, String serviceId) {

        ContentReference epg = new ContentReference(epgId);
        ContentReference channel = new ContentReference(serviceId);


        // Needs handlers for both references. The channel lookup below still requires the first
        // item of the channel handler to be a Channel.
        if (HandlerRegistry.getInstance().getContentHandlers(epg).length > 0
                && HandlerRegistry.getInstance().getContentHandlers(channel).length > 0) {

            Channel channelItem = (Channel)
                    HandlerRegistry.getInstance().getContentHandlers(channel)[0].getItems(channel).get(0);
            List<ContentItem2> epgs = channelItem.loadItems();

            Event ev = null;
            // Every event is visited, so if several share the reference, the last match wins.
            for (ContentItem2 epgItem : epgs) {
                ev = ((Event) epgItem).getUri().equals(epgId) ? (Event) epgItem : ev;
            }



            if (ev == null) {
                return;
            }
            ChannelEvent channelEvent = new ChannelEvent(ev, channelItem, 0L);

            Reminder reminder = DeviceHandler.getInstance().createReminder(channelEvent,60,0);

            DeviceHandler.getInstance().add(reminder);
            new StringBuilder("Reminder set for ").append(ev.getTitle());
        }
    }

    public static void removeReminder(String epgId, String serviceId) {

        ContentReference epg = new ContentReference(epgId);
        ContentReference channel = new ContentReference(serviceId);


        if (HandlerRegistry.getInstance().getContentHandlers(epg).length > 0
                && HandlerRegistry.getInstance().getContentHandlers(channel).length > 0) {

            Channel channelItem = (Channel)
                    HandlerRegistry.getInstance().getContentHandlers(channel)[0].getItems(channel).get(0);
            List<ContentItem2> epgs = channelItem.loadItems();

            Event ev = null;
            for (ContentItem2 epgItem : epgs) {
                ev = ((Event) epgItem).getUri().equals(epgId) ? (Event) epgItem : ev;
            }


            // Only the first reminder list is used. A null or empty array skips removal.
            ReminderList[] remiderLists = HandlerRegistry.getInstance().getReminderHandlers();
            if(remiderLists != null && remiderLists.length > 0) {
                Reminder reminder = remiderLists[0].getReminder(ev);
                remiderLists[0].remove(reminder);
            }
        }
    }
}
