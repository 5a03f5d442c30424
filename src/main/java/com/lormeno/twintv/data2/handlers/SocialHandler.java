/*
 * Builds a text message and an optional image URL for sharing a content item, and hands both to a
 * SocialShareTask. For events, the message starts with a verb chosen by comparing the event's
 * start and end with the current time in seconds. It then adds the title, the channel name when
 * one can be resolved, and the formatted start and end times. Assets and other content items get a
 * "Like" message. The image is taken from the item, and detail items use a larger image than plain
 * ones.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetDetail;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentDetail;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.interfaces.ShareHandler;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;

import java.util.List;

public class SocialHandler
  implements ShareHandler
{
  static SocialHandler instance;
  
  public static synchronized SocialHandler getInstance()
  {
    if (instance == null) {
      instance = new SocialHandler();
    }
    return instance;
  }
  
  @Override
  public MenuItem2 getShareAction()
  {
    MenuItem2 item = new MenuItem2("social_sharing", "Share", "Share Other", null);
    // KeyAction.SHAREOTHER is what separates this menu entry's action from the Facebook one.
    Action socialAction = new Action("twitter_sharing", "Share", null, ItemType.EVENT, KeyAction.SHAREOTHER, false);
    item.setAction(socialAction);
    return item;
  }
  
  public String getTitle()
  {
    return "Other";
  }
  
  @Override
  public void share(ContentItem2 item)
  {
    String shareMessage = "";
    String shareImageUrl = null;
    if ((item instanceof Event))
    {
      // Seconds since the epoch, the unit that getStart and getDuration are compared in.
      int timeNow = (int)(System.currentTimeMillis() / 1000L);
      Event event = (Event)item;
      // For example, with start 1000 and duration 600, a time now of 1600 or later gives "Watched
      // ", 1000 to 1599 gives "Watching ", and anything below 1000 gives "Will watch ".
      if (event.getStart() + event.getDuration() <= timeNow) {
        shareMessage = shareMessage + "Watched ";
      } else if ((event.getStart() <= timeNow) && (event.getStart() + event.getDuration() > timeNow)) {
        shareMessage = shareMessage + "Watching ";
      } else if (event.getStart() > timeNow) {
        shareMessage = shareMessage + "Will watch ";
      }
      shareMessage = shareMessage + event.getTitle();
      Channel channel = null;
      // A channel name is added only when the event has a channel id.
      if (((item instanceof Event)) && (((Event)item).getChannelId() != null)) {
        // A ChannelEvent already carries its channel; any other event looks the channel up by its
        // id.
        if ((item instanceof ChannelEvent)) {
          channel = ((ChannelEvent)item).getChannel();
        } else if (((Event)item).getChannelId() != null) {
          ContentReference channelRef = new ContentReference("zw:channels/" + ((Event)item).getChannelId());
          // Asks the first content handler registered for the reference, so the returned array
          // must not be empty. The result counts only when it is exactly one Channel.
          List channelItems = HandlerRegistry.getInstance().getContentHandlers(channelRef)[0].getItems(channelRef);
          if ((channelItems.size() == 1) && ((channelItems.get(0) instanceof Channel))) {
            channel = (Channel)channelItems.get(0);
          }
        }
        if (channel != null) {
          shareMessage = shareMessage + " @ " + channel.getName();
        }
      }
      // The finished event message has the form "Watching <title> @ <channel> (<start> - <end>)",
      // with both times formatted by DateFormats.EVENT_TIME.
      shareMessage = shareMessage + " (" + DateFormatter.format(event.getStartTime(), DateFormats.EVENT_TIME) + " - ";
      shareMessage = shareMessage + DateFormatter.format(event.getEndTime(), DateFormats.EVENT_TIME) + ")";
      
      if (((Event)item).getImage(ImageType.DEFAULT, true) != null) {
        shareImageUrl = ((Event)item).getImage(ImageType.DEFAULT, true).getUrl();
      }
    }
    else if ((item instanceof Asset))
    {
      shareMessage = shareMessage + "Like ";
      shareMessage = shareMessage + item.getName();
      // Detail items ask for the LARGE image and other assets ask for the DEFAULT one; when the
      // chosen image is missing, shareImageUrl stays null.
      if ((item instanceof AssetDetail))
      {
        if (((Asset)item).getImage(ImageType.LARGE, false) != null) {
          shareImageUrl = ((Asset)item).getImage(ImageType.LARGE, false).getUrl();
        }
      }
      else if (((Asset)item).getImage(ImageType.DEFAULT, true) != null) {
        shareImageUrl = ((Asset)item).getImage(ImageType.DEFAULT, true).getUrl();
      }
    }
    else if ((item instanceof ContentItem3))
    {
      shareMessage = shareMessage + "Like ";
      shareMessage = shareMessage + item.getName();
      // Same image choice as for assets: detail content asks for LARGE, and anything else asks for
      // DEFAULT.
      if ((item instanceof ContentDetail))
      {
        if (((ContentItem3)item).getImage(ImageType.LARGE, false) != null) {
          shareImageUrl = ((ContentItem3)item).getImage(ImageType.LARGE, false).getUrl();
        }
      }
      else if (((ContentItem3)item).getImage(ImageType.DEFAULT, true) != null) {
        shareImageUrl = ((ContentItem3)item).getImage(ImageType.DEFAULT, true).getUrl();
      }
    }
    // The image URL goes first and the message second. An item that matches no branch still sends
    // an empty message and a null URL.
    new SocialShareTask(this).execute(new String[] { shareImageUrl, shareMessage });
  }
}
