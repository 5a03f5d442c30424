/*
 * Builds a share-menu entry and, when asked to share, composes a short status text and an image
 * URL from a content item, then passes both to a TwitterShareTask. For events, the text opens with
 * "Watched", "Watching" or "Will watch", based on the event's start and duration against the
 * current time. The channel name and the start and end times follow. For assets and ContentItem3
 * items, the text is "Like " plus the name. One shared instance is handed out by getInstance.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetDetail;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.ContentDetail;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.ShareHandler;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;

import java.util.List;

public class TwitterHandler implements ShareHandler {
	static TwitterHandler instance;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances. Every later call
	 * returns the same object.
	 */
	public static synchronized TwitterHandler getInstance() {
		if(instance == null) instance = new TwitterHandler();
		return instance;
	}
	
	TwitterHandler() {
	}

	public String getTitle() {
		return "Twitter";
	}

	@Override
	public MenuItem2 getShareAction() {
		MenuItem2 result = new MenuItem2("twitter_sharing", "Share", "Share Twitter", null);
		// The menu item and its action share the id "twitter_sharing". The action is tagged
		// ItemType.EVENT with KeyAction.SHARETWITTER.
		result.setAction(new Action("twitter_sharing", "Share", null, ItemType.EVENT, KeyAction.SHARETWITTER, false));
		return result;
	}
	
	@Override
	public void share(ContentItem2 contentItem) {
		
		String commentText = "";
		
		String imageUrl = null;
		if(contentItem instanceof Event) {
			// Epoch seconds, matching how getStart and getDuration are compared below.
			int now = (int)(System.currentTimeMillis() / 1000);
			// Example: start 1000, duration 600. With now 1700 the end (1600) has passed, giving
			// "Watched ". With now 1300 it gives "Watching ", and with now 900 it gives "Will
			// watch ".
			if(((Event)contentItem).getStart() + ((Event)contentItem).getDuration() <= now) {
				commentText += "" + "Watched ";
			} else if(((Event)contentItem).getStart() <= now && ((Event)contentItem).getStart() + ((Event)contentItem).getDuration() > now) {
				commentText += "" + "Watching ";
			} else if(((Event)contentItem).getStart() > now) {
				commentText += "" + "Will watch ";
			}
			commentText += ((Event)contentItem).getTitle();
			if(contentItem instanceof Event && ((Event)contentItem).getChannelId() != null) {
				
				
				Channel channel = null;
				// A ChannelEvent already carries its channel, so the registry lookup is only
				// needed for plain events.
				if(contentItem instanceof ChannelEvent) {
					channel = ((ChannelEvent)contentItem).getChannel();
				} else {
					if(((Event)contentItem).getChannelId() != null) {
						// Look the channel up through the content handler that serves channel references
						ContentReference contentRef = new ContentReference("zw:channels/" + ((Event)contentItem).getChannelId());
						ChannelProvider contentHandler[] = HandlerRegistry.getInstance().getContentHandlers(contentRef);
						// Only the first registered handler is asked, and its answer is used only
						// when it is exactly one Channel.
						List items = contentHandler[0].getItems(contentRef);
						if(items.size() == 1 && items.get(0) instanceof Channel ) {
							channel = (Channel)items.get(0);
						}
					}
				}
				// With no resolved channel the " @ name" part is left out.
				if(channel != null) {
					commentText += " @ " + channel.getName();
				}
			}
			// The result reads like "Watching News @ One (start - end)", with both times formatted
			// by DateFormats.TIME.
			commentText += " (" + DateFormatter.format(((Event)contentItem).getStartTime(), DateFormats.TIME) + " - ";
			commentText += DateFormatter.format(((Event)contentItem).getEndTime(), DateFormats.TIME) + ")";
			imageUrl = ((Event)contentItem).getImage(ImageType.DEFAULT, true) != null ? ((Event)contentItem).getImage(ImageType.DEFAULT, true).getUrl() : null;
		} else if(contentItem instanceof Asset){
			commentText += "" + "Like ";
			commentText += contentItem.getName();
			// Detailed assets use the LARGE image; plain assets use the DEFAULT one.
			if(contentItem instanceof AssetDetail) {
				imageUrl = ((AssetDetail)contentItem).getImage(ImageType.LARGE, false) != null ? ((AssetDetail)contentItem).getImage(ImageType.LARGE, false).getUrl() : null;
			} else {
				imageUrl = ((Asset)contentItem).getImage(ImageType.DEFAULT, true) != null ? ((Asset)contentItem).getImage(ImageType.DEFAULT, true).getUrl() : null;
			}
		} else if(contentItem instanceof ContentItem3){
			commentText += "" + "Like ";
			commentText += contentItem.getName();
			if(contentItem instanceof ContentDetail) {
				imageUrl = ((ContentDetail)contentItem).getImage(ImageType.LARGE, false) != null ? ((ContentDetail)contentItem).getImage(ImageType.LARGE, false).getUrl() : null;
			} else {
				imageUrl = ((ContentItem3)contentItem).getImage(ImageType.DEFAULT, true) != null ? ((ContentItem3)contentItem).getImage(ImageType.DEFAULT, true).getUrl() : null;
			}
		}
		
		// The image URL goes first and the text second. Any item of another type is shared with
		// empty text and a null image.
		new TwitterShareTask(this).execute(new String[]{imageUrl, commentText} );
	}

	
}
