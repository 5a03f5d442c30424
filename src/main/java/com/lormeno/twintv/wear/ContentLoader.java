/*
 * Resolves content reference strings through HandlerRegistry and returns what the first matching
 * content handler lists. loadItems maps a catalog reference to its child catalogs or assets.
 * loadChannels walks a fixed catalog reference down to its channel list. hasReminder finds a
 * channel event and asks the first reminder list about it. All methods are static, keep no state
 * and query the registry afresh on each call.
 */
package com.lormeno.twintv.wear;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.ReminderList;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ContentReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for loading all kind
 * of channels and content.
 * The MediaInterface is used for this.
 * 
 *
 */
public final class ContentLoader {

    /**
     * Loads items with given content reference
     * 
     * @param contentReference The lookup value
     * @return The results.
     */
	public static ArrayList loadItems(String contentReference) {
		// A raw list, so it can carry either Catalog or Asset items. It is returned empty, never
		// null, when no handler serves the reference.
		ArrayList list = new ArrayList();
		String catalogId;
		catalogId = contentReference;

		// "root" stands for the top VOD catalog
		if (catalogId.equals("root")) {
			catalogId = "zw:catalogs/57d2e171-7c39-4264-8087-0141eb81fdc0";
		}
        
        // Asset catalogs list their items under "/children", placed before any query part
        if(contentReference.startsWith("zw:assetcatalogs")) {
            // The prefix test reads contentReference, so this branch overrides the root
            // substitution above. Example: zw:assetcatalogs/abc?page=2 is split at its '?' and
            // becomes zw:assetcatalogs/abc/children?page=2. Without a '?' the result is
            // zw:assetcatalogs/abc/children.
            int i = contentReference.indexOf('?');
            catalogId = ((i < 0) ? contentReference : contentReference.substring(0, i));
            catalogId += "/children";
            catalogId += ((i < 0) ? "" : contentReference.substring(i));
        }
        ContentReference cr = new ContentReference(catalogId);
        if(HandlerRegistry.getInstance().getContentHandlers(cr).length == 0) {
            return list;
        }
        // Only the first of the matching handlers is asked for items.
        ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(cr)[0];
        new StringBuilder("MediaInterface: ").append(mediaInterface.toString());
        List<?> items = mediaInterface.getItems(cr);
        
        if(items.size() > 0) {
            // The first item's type fixes the cast for every item, so all items must share it. A
            // later item of another type makes its cast throw ClassCastException.
            if(items.get(0) instanceof Catalog) {
                for(int j = 0; j < items.size(); j++) {
                    list.add((Catalog) items.get(j));
                }
            } else {
                for(int j = 0; j < items.size(); j++) {
                    list.add((Asset) items.get(j));
                }
            }
        }
		return list;
	}
	
	/**
	 * Returns true when the first reminder list holds a reminder for the channel event whose
	 * reference equals eventCR. Returns false when no handler matches eventCR or channelCR, or no reminder lists
	 * exist.
	 */
	public static boolean hasReminder(String eventCR, String channelCR) {
	    // Stays null when no item on the channel has a URI equal to eventCR, and is then passed to
	    // getReminder as null.
	    Event event = null;
	    
	    ContentReference cr = new ContentReference(eventCR);
        ContentReference crChannel = new ContentReference(channelCR);
        
        // The event reference only has to be served by some handler. The event itself is found
        // through the channel's handler.
        if(HandlerRegistry.getInstance().getContentHandlers(cr).length > 0
                && HandlerRegistry.getInstance().getContentHandlers(crChannel).length > 0) {
            ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(crChannel)[0];
            List<?> channels = mediaInterface.getItems(crChannel);
            
            // The first item the channel reference resolves to is taken as the channel.
            Channel ch = (Channel)channels.get(0);
            
            for (ContentItem2 obj : (List<ContentItem2>) ch.loadItems()) {
                Event e = (Event)obj;
                // The loop does not stop at a match, so with duplicate URIs the last matching
                // event is used.
                if (e.getUri().equals(eventCR)) {
                    event = e;
                }
            }
            
            ReminderList[] reminderLists = HandlerRegistry.getInstance().getReminderHandlers();
            
            if (reminderLists != null && reminderLists.length > 0) {
                return reminderLists[0].getReminder(event) != null;
            }
        }
	    
	    return false;
	}

    /**
     * Returns the channels of the first child catalog of the first catalog that a fixed catalog
     * reference resolves to. With no handler for that reference it calls
     * IViewHandler.createInstance instead and returns an empty list.
     */
    public static ArrayList loadChannels() {
		ArrayList<Channel> list = new ArrayList<Channel>();
		List<?> items;
        ContentReference cr = new ContentReference("zw:catalogs/00a05f00-3e7b-437a-826f-db00ef082c67");

        if(HandlerRegistry.getInstance().getContentHandlers(cr).length > 0) {
            ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(cr)[0];
            new StringBuilder("MediaInterface: ").append(mediaInterface.toString());
            items = mediaInterface.getItems(cr);
            
            List<?> itemList = ((Catalog) items.get(0)).loadItems();
            List<?> chanlist = ((Catalog) itemList.get(0))
                    .loadItems();
            
            for(int i = 0; i < chanlist.size(); i++) {
                list.add((Channel) chanlist.get(i));
            }
        } else {
            try {
                // Any exception from createInstance is printed and swallowed, and the empty list
                // is still returned.
                IViewHandler.createInstance();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

		return list;
	}

}
