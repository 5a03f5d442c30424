package com.lormeno.twintv.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.EventWindow;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.handlers.GuideCompilerHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.remote.RemoteKey;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Listen for messages from mobile device and
 * finds out on which channel which programs are running using MediaInterface
 * 
 */

public class WearService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {
    /**
     * The wear Api used for sending and/or requesting data
     */
    GoogleApiClient apiClient;
    
    /**
     * Sends a message with the given path and text to the given node
     */
    void sendMessage(String nodeId, String path, String text) {
        // Callers pass the path without its leading slash, which is added here. The text is sent
        // as bytes in the platform default charset, and the outcome goes to SendMessageCallback.
        Wearable.MessageApi.sendMessage(apiClient, nodeId, "/" + path, text.getBytes()).setResultCallback(new SendMessageCallback(this));
    }
    
    /**
     * Creates the Service and connects to the wear api
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // As the screens do: the settings and handlers read through the application context.
        AppHelper.setAppContext(getApplicationContext());
        // One client with only the Wearable API is built here and kept in apiClient. Every
        // sendMessage call and data item write in this class goes through it.
        apiClient = new GoogleApiClient.Builder(this)
        .addApi(Wearable.API)
        .build();
        
        // connect() returns before the connection is established, and nothing here waits for it.
        apiClient.connect();
    }
    
    @Override
    public void onDestroy() {
        // The client is disconnected before the service's own teardown runs in super.onDestroy.
        apiClient.disconnect();
        super.onDestroy();
    }
    
    @Override
    public void onPeerConnected(Node peer) {
        String id = peer.getDisplayName();
    }
    
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String messagePath = messageEvent.getPath();
        
        // Paths are matched exactly, leading slash included, and a message whose path matches no
        // branch is ignored. Payloads are decoded with new String(bytes), which uses the platform
        // default charset. Requests that need a payload do nothing when getData returns null.
        if(messageEvent.getPath().equals("/getOnAirPrograms")) {
            sendOnAirPrograms();
        } else if(messageEvent.getPath().equals("/getChannels")) {
            sendChannels();
        } else if(messageEvent.getPath().equals("/remoteCommand")) {
            if(messageEvent.getData() != null) {
                // The payload is one key name, such as ok, volumeplus or initRemote, which
                // handleRemoteCommand maps.
                String key = new String(messageEvent.getData());
                handleRemoteCommand(key);
            }
        } else if(messageEvent.getPath().equals("/getDayView")) {
            if(messageEvent.getData() != null) {
                // The payload is the channel's content reference. sendDayPrograms also echoes it
                // back unchanged in each item.
                String channelId = new String(messageEvent.getData());
                sendDayPrograms(channelId);
            }
        } else if(messageEvent.getPath().equals("/getVODItems")) {
            if(messageEvent.getData() != null) {
                // The payload is a catalog reference, or root for the top catalog, in the form
                // loadItems accepts.
                String contentReference = new String(messageEvent.getData());
                ArrayList items = ContentLoader.loadItems(contentReference);
                
                boolean bTypeCatalog = false;

                // The first item's type decides how the whole list is sent. loadItems only returns
                // lists whose items all share that type. An empty list is treated as assets.
                if(!items.isEmpty() && items.get(0) instanceof Catalog) {
                    bTypeCatalog = true;
                }
                if(bTypeCatalog) {
                    sendVodCatalogs(items);
                } else {
                    sendVodAssets(items);
                }
            }
        } else if(messageEvent.getPath().equals("/getCatalogType")) {
            if(messageEvent.getData() != null) {
                String contentReference = new String(messageEvent.getData());
                // Same lookup and type rule as /getVODItems, but only the resulting kind is sent
                // back, as Catalog or Asset under the CatalogType label. The items themselves are
                // not published.
                ArrayList items = ContentLoader.loadItems(contentReference);

                boolean bTypeCatalog = false;

                if(!items.isEmpty() && items.get(0) instanceof Catalog) {
                    bTypeCatalog = true;
                }

                String catalogType = "Asset";

                if(bTypeCatalog) {
                    catalogType = "Catalog";
                }

                new NodeMessageTask(this).execute("CatalogType", catalogType);
            }
        } else if(messageEvent.getPath().equals("/getMessages")) {
            sendMessages();
        } else if(messageEvent.getPath().equals("/getReminders")) {
            sendReminders();
        } else if(messageEvent.getPath().equals("/getDevices")) {
            // Lets SNMP find available devices
            SnmpHandler.getInstance().start();
            // start and scan run first. new Handler() binds to the looper of the thread running
            // this callback, and PublishDevicesTask runs on it 1000 ms later, so the scan has that
            // long before results are published.
            SnmpHandler.getInstance().scan();
            
            new Handler().postDelayed(new PublishDevicesTask(this), 1000);
        } else if(messageEvent.getPath().equals("/setAsActiveDevice")) {
            if(messageEvent.getData() != null) {
                String deviceId = new String(messageEvent.getData());
                
                SnmpHandler.getInstance().start();
                SnmpHandler.getInstance().scan();
                
                // Same one-second delay after a fresh scan, so SelectDeviceTask looks for deviceId
                // among the devices found by then.
                new Handler().postDelayed(new SelectDeviceTask(this, deviceId), 1000);
            }
        } else if(messageEvent.getPath().equals("/setReminder")) {
            if(messageEvent.getData() != null) {
                String stringData = new String(messageEvent.getData());
                
                // The payload is the event reference, then the literal separator
                // CHANNELCONTENTREFERENCE:, then the channel reference. For E + separator + C,
                // split yields E then C. The separator has no regex metacharacters, so split
                // matches it literally.
                String[] split = stringData.split("CHANNELCONTENTREFERENCE:");
                
                String eventCR = split[0];
                String channelCR = split[1];
                
                ReminderHelper.setReminder(eventCR, channelCR);
                
                // The reply reminderSet is sent after setReminder returns, and no result from that
                // call is checked here.
                new NodeMessageTask(this).execute("reminderInfo", "reminderSet");
            }
        } else if(messageEvent.getPath().equals("/removeReminder")) {
            if(messageEvent.getData() != null) {
                String stringData = new String(messageEvent.getData());
                
                String[] split = stringData.split("CHANNELCONTENTREFERENCE:");
                
                String eventCR = split[0];
                String channelCR = split[1];
                
                // Same payload format as /setReminder. reminderRemoved is sent back once
                // removeReminder returns.
                ReminderHelper.removeReminder(eventCR, channelCR);
                
                new NodeMessageTask(this).execute("reminderInfo", "reminderRemoved");
            }
        } else if(messageEvent.getPath().equals("/checkForReminder")) {
            if(messageEvent.getData() != null) {
                String stringData = new String(messageEvent.getData());
                
                String[] split = stringData.split("CHANNELCONTENTREFERENCE:");
                
                String eventCR = split[0];
                String channelCR = split[1];
                
                // The answer is sent under the reminderCheck label as hasReminder or noReminder.
                boolean hasReminder = ContentLoader.hasReminder(eventCR, channelCR);
                
                if(hasReminder) {
                    new NodeMessageTask(this).execute("reminderCheck", "hasReminder");
                } else {
                    new NodeMessageTask(this).execute("reminderCheck", "noReminder");
                }
            }
        }
    }

    /**
     * Asks IViewHandler to load messages, then lists what the first handler for zw:messages
     * returns. Each message is published as its own data item at /message/<index>, where the index
     * is its position in that list.
     */
    private void sendMessages() {
        IViewHandler.getInstance().loadMessages();
        List<?> items;
        ArrayList<Message2> messages = new ArrayList<Message2>();
        ContentReference cr = new ContentReference("zw:messages");
        // Only the first handler for zw:messages is used.
        ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(cr)[0];
        new StringBuilder("MediaInterface: ").append(mediaInterface.toString());
        items = mediaInterface.getItems(cr);
        int j = 0;
        while(j < items.size()) {
            messages.add((Message2) items.get(j));
            j++;
        }
        
        // One timestamp is shared by every item of this batch.
        long dataMessageDate = new Date().getTime();

        for(int i = 0; i < messages.size(); i++) {
            Message2 currentMessage = (Message2) messages.get(i);
            
            // Paths are built from list positions, so a later call with fewer messages rewrites
            // only the lower indexes. Items at higher indexes from an earlier call are not deleted
            // here.
            PutDataMapRequest dataMap = PutDataMapRequest.create("/message/" + i);
            
            // Make sure the data item is unique. Usually, this will not be required, as the payload
            // (in this case the uri) will be different for every data item that uses this path.
            dataMap.getDataMap().putLong("timestamp", dataMessageDate);
            dataMap.getDataMap().putString("messageId", currentMessage.getUiid());
            dataMap.getDataMap().putString("messageTitle", currentMessage.getTitle().toString());
            dataMap.getDataMap().putString("messageBody", currentMessage.getDescription());
            dataMap.getDataMap().putLong("messageDate", currentMessage.getTimestamp());
            
            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(apiClient, request);
        }
    }
    
    /**
     * Publishes the reminders in a date range from today to 30 days ahead, each as a data item at
     * /reminder/<index>.
     */
    private void sendReminders() {
        List<?> items;
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        Date currentDate = new Date();
        
        Date futureDate = new Date();
        // 60L * 60 * 24 * 30 * 1000 = 2,592,000,000 ms, which is 30 days. The L makes the product
        // long, since it exceeds the int maximum of 2,147,483,647.
        futureDate.setTime(new Date().getTime() + 60L * 60 * 24 * 30 * 1000);
        
        // Days are formatted in the default time zone as eight-digit yyyyMMdd strings, so the
        // range bounds are whole days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        
        String startDate = dateFormat.format(currentDate);
        String endDate = dateFormat.format(futureDate);
        
        // The range text is appended to zw:reminders as its query part, and the handler is looked
        // up for the full reference.
        String range = "?time:[" + startDate + " TO " + endDate + "}";
        
        ContentReference cr = new ContentReference("zw:reminders" + range);
        ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(cr)[0];
        new StringBuilder("MediaInterface: ").append(mediaInterface.toString());
        items = mediaInterface.getItems(cr);
        int j = 0;
        while(j < items.size()) {
            reminders.add((Reminder) items.get(j));
            j++;
        }
        new StringBuilder("Number of reminders: ").append(reminders.size());
        long dataItemTime = new Date().getTime();

        for(int i = 0; i < reminders.size(); i++) {
            Reminder currentReminder = (Reminder) reminders.get(i);
            
            PutDataMapRequest dataMap = PutDataMapRequest.create("/reminder/" + i);
            
            // Make sure the data item is unique. Usually, this will not be required, as the payload
            // (in this case the uri) will be different for every data item that uses this path.
            dataMap.getDataMap().putLong("timestamp", dataItemTime);
            dataMap.getDataMap().putString("reminderId", currentReminder.getUiid());
            dataMap.getDataMap().putString("reminderTitle", currentReminder.getTitle().toString());
            // toMillis(true) ignores the isDst flag of the start time when converting it to
            // milliseconds.
            dataMap.getDataMap().putLong("reminderDate", currentReminder.getEvent().getStartTime().toMillis(true));
            
            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(apiClient, request);
        }
    }
    
    /**
     * Sends the given VOD items to the wear device
     * 
     * @param items The items to send
     */
    private void sendVodAssets(ArrayList<?> items) {
        for(int i = 0; i < items.size(); i++) {
            // Unlike the other senders, the timestamp is taken per item, so items of one batch can
            // carry different values.
            long dataItemTime = new Date().getTime();

            Asset asset = (Asset) items.get(i);
            
            // A null entry is skipped but still uses up its index, so the published paths can have
            // gaps.
            if(asset != null) {
                PutDataMapRequest dataMap = PutDataMapRequest.create("/VODMovie/" + i);
                // Make sure the data item is unique. Usually, this will not be required, as the payload
                // (in this case the uri) will be different for every data item that uses this path.
                
                dataMap.getDataMap().putLong("timestamp", dataItemTime);
                dataMap.getDataMap().putString("movieId", asset.getUiid());
                dataMap.getDataMap().putString("movieTitle", asset.getTitle().toString());
                dataMap.getDataMap().putString("movieDescription", asset.getDescription());
                dataMap.getDataMap().putString("movieContentReference", asset.getUri());
                
                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(apiClient, request);
            }
        }
    }
    
    /**
     * Sends the given VOD items to the wear device
     * 
     * @param items The items to send
     */
    private void sendVodCatalogs(ArrayList<?> items) {
        for(int i = 0; i < items.size(); i++) {
            long dataItemTime = new Date().getTime();
            
            Catalog catalog = (Catalog) items.get(i);
            
            // Null entries are skipped the same way, so indexes stay aligned with the list.
            if(catalog != null) {
                PutDataMapRequest dataMap = PutDataMapRequest.create("/VODCatalog/" + i);
                // Make sure the data item is unique. Usually, this will not be required, as the payload
                // (in this case the uri) will be different for every data item that uses this path.
                
                dataMap.getDataMap().putLong("timestamp", dataItemTime);
                dataMap.getDataMap().putString("catalogId", catalog.getUiid());
                dataMap.getDataMap().putString("catalogTitle", catalog.getTitle().toString());
                // The count comes from loading the catalog's own items, so each published catalog
                // triggers one more item load.
                dataMap.getDataMap().putInt("catalogItemCount", catalog.loadItems().size());
                dataMap.getDataMap().putString("catalogContentReference", catalog.getUri());
                
                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(apiClient, request);
            }
        }
    }
    
    /**
     * Sends the programs of the given channel for the current day
     */
    private void sendDayPrograms(String channelUri) {
        List<?> items;
        
        ContentReference cr = new ContentReference(channelUri);
        if(HandlerRegistry.getInstance().getContentHandlers(cr).length == 0) {
            return;
        }
        ChannelProvider mediaInterface = HandlerRegistry.getInstance().getContentHandlers(cr)[0];
        items = mediaInterface.getItems(cr);
        
        // The first item the channel reference resolves to is taken as the channel; a reference
        // that resolves to none sends nothing.
        if(items.isEmpty()) {
            return;
        }
        Channel ch = (Channel) items.get(0);
        
        // The calendar is set to today's local midnight in the default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());            
        // Set to midnight
        cal.setTime(new Date(System.currentTimeMillis()));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        Time midnight = new Time();
        midnight.set(cal.getTimeInMillis());
        
        ArrayList<Event> channelEvents = new ArrayList<Event>();
        
        midnight.normalize(false);
        // Start is midnight minus one hour, which normalize carries back to 23:00 of the previous
        // day. End is the next midnight plus one hour, 01:00 of the day after. If midnight is
        // epoch second T and no DST change falls inside, browseStartTime is T - 3600 and
        // browseEndTime is T + 90000, a 26-hour window.
        Time start = new Time(midnight);
        Time end = new Time(midnight);
        start.hour -= 1;
        end.monthDay += 1;
        end.hour += 1;
        start.normalize(false);
        end.normalize(false);
        // Both bounds are converted to seconds and cast to int, to be compared with Event.getStart
        // below.
        int browseStartTime = (int)(start.toMillis(false) / 1000);
        int browseEndTime = (int)(end.toMillis(false) / 1000);
        
        ContentReference channelUriHolder = new ContentReference(ch.getUri());
        // Each selected event gets the id of the channel reference's target as its channel id.
        String chId = channelUriHolder.getTarget().getId();
        
        // Events starting before the window are skipped. The loop stops at the first event
        // starting at or after the end, so it relies on the channel's events being ordered by
        // start time.
        for(int j = 0; j < ch.loadItems().size(); j++) {
            Event event = (Event) ch.loadItems().get(j);
            if (event.getStart() >= browseStartTime) {
                if (event.getStart() >= browseEndTime)
                    break;
                
                event.setChannelId(chId);
                
                channelEvents.add(event);
            }
        }
        
        new StringBuilder("Number of day programs: ").append(channelEvents.size());
        
        long dataItemTime = new Date().getTime();

        for(int i = 0; i < channelEvents.size(); i++) {
            Event event = (Event) channelEvents.get(i);
            
            if(event != null) {
                if(event.getChannelId() != null) {
                    GuideCompilerHandler.getInstance().loadEventInfo(event, event.getChannelId());
                }
                
                PutDataMapRequest dataMap = PutDataMapRequest.create("/dayProgram/" + i);
                // Make sure the data item is unique. Usually, this will not be required, as the payload
                // (in this case the uri) will be different for every data item that uses this path.
                
                dataMap.getDataMap().putLong("timestamp", dataItemTime);
                dataMap.getDataMap().putString("programTitle", event.getTitle());
                // Start and end use toMillis(false), which honors the isDst flag, unlike
                // reminderDate in sendReminders.
                dataMap.getDataMap().putLong("programStartTime", event.getStartTime().toMillis(false));
                dataMap.getDataMap().putLong("programEndTime", event.getEndTime().toMillis(false));
                dataMap.getDataMap().putString("programDescription", event.getDescription());
                dataMap.getDataMap().putString("programId", event.getUiid());
                dataMap.getDataMap().putString("programContentReference", event.getUri());
                // The channel reference is the string the request sent, not the URI of the channel
                // object it resolved to.
                dataMap.getDataMap().putString("channelContentReference", channelUri);
                
                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(apiClient, request);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
    
    /**
     * Converts the given bitmap img to an asset for
     * Android Wear
     * 
     * @param img The img to convert
     * @return The converted asset
     */
    private static com.google.android.gms.wearable.Asset toAsset(Bitmap img) {
        // The bitmap is encoded as PNG, a lossless format for which Android ignores the quality
        // value. The bytes become a Wearable Asset that travels with the data item.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        
        return com.google.android.gms.wearable.Asset.createFromBytes(byteStream.toByteArray());
    }
    
    /**
     * For each channel from ContentLoader.loadChannels, looks up the event on air through the
     * channel URI plus /events. It publishes that event with channel, program and progress bar
     * images at /program/<channel index>.
     */
    private void sendOnAirPrograms() {
        ArrayList<?> items = ContentLoader.loadChannels();
        // One timestamp for the whole batch.
        long dataItemTime = new Date().getTime();
        for(int i = 0; i < items.size(); i++) {
            Channel channel = (Channel) items.get(i);
            ContentReference cr = new ContentReference(channel.getUri() + "/events");
            Event curEvent = (Event) GuideCompilerHandler.getInstance().getCurrentEvent(cr, true);
            // An event with a blank title is treated as none, and the channel is skipped while
            // keeping its index, so paths follow channel positions and can have gaps.
            if(curEvent != null && curEvent.getTitle().trim().isEmpty()) {
                curEvent = null;
            }
            if(curEvent != null) {
                PutDataMapRequest dataMap = PutDataMapRequest.create("/program/" + i);
                // Make sure the data item is unique. Usually, this will not be required, as the payload
                // (in this case the uri) will be different for every data item that uses this path.
                
                dataMap.getDataMap().putLong("timestamp", dataItemTime);
                dataMap.getDataMap().putString("programTitle", curEvent.getTitle());
                dataMap.getDataMap().putLong("programStartTime", curEvent.getStartTime().toMillis(false));
                dataMap.getDataMap().putLong("programEndTime", curEvent.getEndTime().toMillis(false));
                dataMap.getDataMap().putString("programDescription", curEvent.getDescription());
                dataMap.getDataMap().putString("programId", curEvent.getUiid());
                dataMap.getDataMap().putString("programContentReference", curEvent.getUri());
                dataMap.getDataMap().putString("channelContentReference", ((Channel) items.get(i)).getUri());
                
                EventWindow channelImageWindow = ((Channel) items.get(i)).getEventWindow(0, -1, -1);
                // loadImageSync blocks until the image is loaded or fails. A null bitmap leaves
                // the channelImage key out.
                Bitmap channelImage = ImageLoader.getInstance().loadImageSync(channelImageWindow.imageUrl);
                if(channelImage != null) {
                    com.google.android.gms.wearable.Asset asset = toAsset(channelImage);
                    dataMap.getDataMap().putAsset("channelImage", asset);
                }
                
                // The program image comes from the event's PROGRAM image window. As with the
                // channel image, a failed load omits its key.
                EventWindow imageWindow = curEvent.getEventWindow(ImageType.PROGRAM, -1, -1);
                Bitmap eventImage = ImageLoader.getInstance().loadImageSync(imageWindow.imageUrl);
                if(eventImage != null) {
                    com.google.android.gms.wearable.Asset asset = toAsset(eventImage);
                    dataMap.getDataMap().putAsset("programImage", asset);
                }
                
                float progress = curEvent.getProgress();
                
                Context context = getApplicationContext();
                Bitmap fullProgress = BitmapUtils.createColorBitmap(Color.WHITE, 100);
                // The filled part is sized by progress * 100, truncated by the int cast: a
                // progress of 0.429 gives 42, against 100 for the white full bar. Both bars are
                // then combined into one bitmap.
                Bitmap partialProgress = BitmapUtils.createColorBitmap(Color.rgb(0, 191, 255), (int)(progress * 100f));
                
                Bitmap combinedProgress = BitmapUtils.combineBitmaps(fullProgress, partialProgress, context);
                
                // A null combined bitmap leaves the progressbarImage key out.
                if(combinedProgress != null) {
                    com.google.android.gms.wearable.Asset asset = toAsset(combinedProgress);
                    dataMap.getDataMap().putAsset("progressbarImage", asset);
                }
                
                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(apiClient, request);
            }
        }
    }
    
    /**
     * Publishes every channel from ContentLoader.loadChannels at /channel/<index>, with its title,
     * id, content reference and, when it loads, its image.
     */
    private void sendChannels() {
        ArrayList<?> items = ContentLoader.loadChannels();
        long dataItemTime = new Date().getTime();
        for(int i = 0; i < items.size(); i++) {
            Channel channel = (Channel) items.get(i);
            
            PutDataMapRequest dataMap = PutDataMapRequest.create("/channel/" + i);
            // Make sure the data item is unique. Usually, this will not be required, as the payload
            // (in this case the uri) will be different for every data item that uses this path.
            
            dataMap.getDataMap().putLong("timestamp", dataItemTime);
            dataMap.getDataMap().putString("channelTitle", channel.getTitle().toString());
            dataMap.getDataMap().putString("channelId", channel.getUiid());
            dataMap.getDataMap().putString("channelContentReference", channel.getUri());
            
            EventWindow channelImageWindow = ((Channel) items.get(i)).getEventWindow(0, -1, -1);
            Bitmap channelImage = ImageLoader.getInstance().loadImageSync(channelImageWindow.imageUrl);
            if(channelImage != null) {
                com.google.android.gms.wearable.Asset asset = toAsset(channelImage);
                dataMap.getDataMap().putAsset("channelImage", asset);
            }
            
            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(apiClient, request);
        }
    }

    private void handleRemoteCommand(String key) {

        // initRemote sends no key. It starts a scan and posts RemoteStatusTask to run one second
        // later.
        if(key.equals("initRemote")) {
            SnmpHandler.getInstance().start();
            SnmpHandler.getInstance().scan();
            new Handler().postDelayed(new RemoteStatusTask(this), 1000);
        } else {
            RemoteDevice active = null;

            // With an active device, its counterpart in the discovered list is found by id, and
            // the last match wins; if none matches, active stays null. Without an active device,
            // the first discovered device is used, if there is one. A null device sends no key.
            if(SnmpHandler.getInstance().getActiveDevice() != null) {
                for(int i = 0; i < SnmpHandler.getInstance().getRemoteDevices().size(); i++) {
                    if(((RemoteDevice) SnmpHandler.getInstance().getRemoteDevices().get(i)).getId().equals(SnmpHandler.getInstance().getActiveDevice().getId())) {
                        active = (RemoteDevice) SnmpHandler.getInstance().getRemoteDevices().get(i);
                    }
                }
            } else if(SnmpHandler.getInstance().getRemoteDevices().size() > 0) {
                active = (RemoteDevice) SnmpHandler.getInstance().getRemoteDevices().get(0);
            }

            if(active == null) {
                return;
            }

            // Key names map onto RemoteKey values, several under another name: pause sends
            // playpause, rewind sends frwd, channelmin sends channeldown and volumemin sends
            // volumedown. A name matching no branch sends nothing.
            if(key.equals("stop")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.stop);
            } else if(key.equals("pause")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.playpause);
            } else if(key.equals("record")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.record);
            } else if(key.equals("rewind")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.frwd);
            } else if(key.equals("menu")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.menu);
            } else if(key.equals("fastforward")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.ffwd);
            } else if(key.equals("info")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.info);
            } else if(key.equals("option")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.option);
            } else if(key.equals("exit")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.exit);
            } else if(key.equals("channelmin")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.channeldown);
            } else if(key.equals("up")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.up);
            } else if(key.equals("channelplus")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.channelup);
            } else if(key.equals("left")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.left);
            } else if(key.equals("ok")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.ok);
            } else if(key.equals("right")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.right);
            } else if(key.equals("volumemin")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.volumedown);
            } else if(key.equals("down")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.down);
            } else if(key.equals("volumeplus")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.volumeup);
            } else if(key.equals("one")) {
                // The digit words one through nine and zero map to d1 through d9 and d0.
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d1);
            } else if(key.equals("two")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d2);
            } else if(key.equals("three")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d3);
            } else if(key.equals("four")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d4);
            } else if(key.equals("five")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d5);
            } else if(key.equals("six")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d6);
            } else if(key.equals("seven")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d7);
            } else if(key.equals("eight")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d8);
            } else if(key.equals("nine")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d9);
            } else if(key.equals("zero")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.d0);
            } else if(key.equals("delete")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.delete);
            } else if(key.equals("epg")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.epg);
            } else if(key.equals("vod")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.vod);
            } else if(key.equals("back")) {
                SnmpHandler.getInstance().sendKey(active, RemoteKey.back);
            }
        }
    }
}
