/*
 * Acts as the single back-end handler for content, accounts, entitlements, logging, bookmarks,
 * recordings, service lists and messages, all served by one remote server over HTTP GET. Requests
 * are built from configured URL templates by getIMRootOperator and sent through imSendRequest,
 * which appends the platform session, escapes a few characters, and parses the XML reply into an
 * ImResponse of ImProperties items; on an invalid session it logs in again and retries once.
 * createInstance builds the handler, which loads the operator data and app settings. init2 must
 * run next: it registers for content notifications, fetches communities, sets up logging, and
 * starts the recording and message polling. One single-threaded scheduler runs every delayed task:
 * session keep-alive, auth refresh, recording state changes, delayed log events and message
 * reloads. getItems routes a content reference to the get method named after its target type, and
 * reset cancels the tasks and clears the shared instance.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MessagePriority;
import com.lormeno.twintv.data.entities.Placeholder;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.Bookmark;
import com.lormeno.twintv.data2.model.Bundle2;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.LoginMode;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.model.ProductKind;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notification.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notification.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.providers.BookmarkProvider;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.MessageHandler;
import com.lormeno.twintv.data2.interfaces.DiskQuotaSource;
import com.lormeno.twintv.data2.interfaces.RecentSearchHandler;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.interfaces.PersistentStorage;
import com.lormeno.twintv.data2.api.ServiceType;
import com.lormeno.twintv.data2.api.SupportedFeatures;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.util.LogSender;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements every provider interface of the back end in one class, so HandlerRegistry can hand
 * out this same object for accounts, channels, bookmarks, entitlements, messages, recent searches
 * and service lists.
 */
public class IViewHandler 
implements NotificationListener, AccountProvider, ActionLogger, BookmarkProvider, 
ChannelProvider, DiskQuotaSource, Entitlements, MessageHandler, RecentSearchHandler, ServiceListHandler
{
	/**
	 * Process-wide singleton, set only by createInstance and cleared by reset; all three static
	 * accessors are synchronized on the class.
	 */
	static IViewHandler instance = null;
	BackendService settingsStore;
	Session dataRepository;
	LogSender logSender;
	/**
	 * Taken off every playback-session timeout so the keep-alive request goes out before the
	 * server expires the session; a 5-minute timeout gives 300000 - 10000 = 290000 ms.
	 */
	static int sessionRefreshMarginMs = 10000;

	/**
	 * Appended as CONTENT_READ_KEY to nearly every request; the constructor refuses to build the
	 * handler without it.
	 */
	final String contentReadKey; 
	final String contentWriteKey;
	private String loggingWriteKey;
	private String loggingRootUrl;
	private String deviceId;
	/**
	 * Action uiids that are logged whatever the server or client logging window says; filled in
	 * init2 by splitting the configured value on the "/%/" separator.
	 */
	private List alwaysLogActions;
	
	private String sessionId;
	private Household household;
	/**
	 * Percentage of recording quota still free, as computed by updateRecordingQuota; -1 means
	 * unknown or that the last quota read failed.
	 */
	private int freeDiskSpace=-1;
	/**
	 * Set by fetchCommunities from the getClientIPAddress reply and sent as the current-location
	 * address; getIpAddress substitutes a fixed literal while it is null.
	 */
	String clientIpAddress = null;
	
	private boolean serverLoggingEnabled = false;
	/**
	 * Becomes true on the first channel-change notification and stays true, which makes
	 * parseRecordings re-check the times of planned and in-progress recordings against the channel
	 * guide.
	 */
	private boolean channelsChanged = false;	
	private boolean loadingDone=false;
	private boolean transactionLogging = true;
	boolean geoBlockingEnabled = true;
	private boolean bookmarksEnabled = true;
	private boolean playbackSessionsEnabled = true;
	private boolean logEventsEnabled = true;
	
	private String[] validFeatures;
	/**
	 * Last known master PIN, sent as oldPinCode when updateHousehold changes the PIN; refreshed
	 * whenever a household is parsed.
	 */
	private String masterPinCode = null;
	
	private List householdCommunities;	
	/**
	 * Communities of the device's current location; null means not fetched yet, and
	 * refreshCurrentLocationCommunities clears it to force a new fetch.
	 */
	private List communityCache = null;
	/**
	 * A single worker thread, so all scheduled tasks of the handler run one after another and
	 * never overlap each other.
	 */
	ScheduledExecutorService scheduler;
	private ScheduledFuture refreshTask;
	ScheduledFuture keepAliveFuture;
	ScheduledFuture authFuture;
	ScheduledFuture messagesFuture;
	/**
	 * Scheduled by scheduleCacheRefresh after the configured polling interval.
	 */
	Runnable cacheRefreshTask = new LoadViewRunnable(this);

	LicenseManager entitlementChecker = null;
	BookmarkManager bookmarkHandler = null;	

	/**
	 * logLock serialises the screen, play and action logging state (currentOpen, previousOpen,
	 * currentPlay, previousPlay); shouldLogLock guards loggingSeconds and its persisted copy.
	 */
	private Object logLock = new Object();
	private Object shouldLogLock = new Object();
	private String loggingUrl = null;
	/**
	 * Client logging window in seconds: above zero logging is on, below zero it is off, and zero
	 * means not loaded yet, which makes shouldClientLog read the stored value or ask the server.
	 */
	long loggingSeconds=0;
	/**
	 * Formats every log timestamp; the constructor switches it to UTC, so event times are sent in
	 * UTC whatever the device zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");	

	/**
	 * currentPlay is set on each play start; logPlayStop moves it to previousPlay only when it
	 * lasted more than ten seconds, and buildPreviousPlayEvent reports previousPlay with
	 * currentPlay as the target.
	 */
	ScheduledEntry previousPlay;
	ScheduledEntry currentPlay;
	private ScheduledFuture logPlayStartFuture;
	private ScheduledFuture logPlayStopFuture;
	ScreenOpenEvent previousOpen;
	ScreenOpenEvent currentOpen;
	private ScheduledFuture logScreenCloseFuture;
	private Runnable logScreenCloseTask = new UpdateRunnable(this);	
	private Runnable logPlayStopTask = new ViewUpdateTask(this);
	private Runnable logPlayStartTask = new ViewNotifyTask(this);
	/**
	 * Id returned by startTransaction; -1 means no transaction is open, so endTransaction sends
	 * nothing.
	 */
	int transactionId = -1;
	private ScheduledFuture channelsFuture;
	private ScheduledFuture recordingChangeFuture;

	Object recordingsLock = new Object();
	ScheduledFuture recordingsFuture;
	/**
	 * Server clock minus device clock in milliseconds, plus 1000, taken from the serverTime
	 * attribute of the last synced reply; added to the device time whenever recording states are
	 * worked out.
	 */
	long serverTimeOffset = 0;
	/**
	 * Cached recordings of the household, kept sorted by recordingOrder and guarded by
	 * recordingsLock; null until the first sync.
	 */
	List recordings; 
	
	Runnable recordingsSyncTask = new ViewReloadTask(this);
	Runnable recordingChangeTask = new ViewRefreshTask(this);  
	Runnable quotaTask = new ScheduledRefreshTask(this); 
	Runnable recordingsTask = new ScheduledLicenseTask(this); 
	Comparator recordingOrder = new ItemOrderComparator(this);
	
	Runnable authRefreshTask = new KeepAliveRunnable(this);
	String playbackSessionId=null;
	/**
	 * Session timeout in minutes, taken from the timeOut attribute when a playback session starts;
	 * the keep-alive is scheduled from it.
	 */
	int playbackTimeoutMinutes=5;
	Runnable keepAliveTask = new ReloadRunnable(this);
	
	List messages;
	/**
	 * Set by fetchMessages to the last emergency-priority message of the latest fetch, and reset
	 * to null at the start of each fetch.
	 */
	Message2 emergencyMessage=null;
	DialogWrapper pendingItem=null;
	Comparator messageOrder = new MessagePriorityComparator(this);
	Runnable messageRefreshTask= new ScheduleMessagesRunnable(this);
	private Object messagesLock = new Object();
	Runnable loadMessagesTask = new ShowNextMessageRunnable(this);	
	
	List cachedCatalogs;
	/**
	 * Recent search queries, newest at index 0; addRecentSearch puts no limit on its length.
	 */
	List recentSearches = new ArrayList();
	/** The attributes (id, name, channelIds) of the household's own service lists; null until fetched. */
	private List ownServiceLists;
	private final Object ownServiceListsLock = new Object();
	/**
	 * The "hot.world" preference value seen by the last checkHotWorld call; starts as null, so the
	 * first non-null value always triggers a reset.
	 */
	String hotWorldKey = null;
	/**
	 * Started at most once by shouldClientLog while this field is null; reset clears it.
	 */
	Thread countDownThread;

	/**
	 * Resets the entitlement and bookmark caches when the "hot.world" preference holds a value
	 * different from the one seen last, since cached licences and bookmarks then belong to another
	 * catalog; a cleared preference is recorded without any reset.
	 */
	static void checkHotWorld(IViewHandler handler)
	{
		String world = Preferences.getValue("hot.world", null);
		if (world!=null && !world.equals(handler.hotWorldKey))
		{
			handler.entitlementChecker.reset();
			handler.bookmarkHandler.reset();
		}
		handler.hotWorldKey = world;
	}

	/**
	 * Static entry point for helper classes: sends with the session attached and with one re-login
	 * attempt on an invalid session.
	 */
	static ImResponse sendRequest(IViewHandler handler, String request)
	{
		return handler.imSendRequest(request, true, true);
	}

	/**
	 * Adds the catalog query parameters for the world stored in "hot.world"; with no world set, or
	 * one not among the four known ids, the request comes back unchanged.
	 */
	static String appendHotCatalogParams(String request)
	{
		String world = Preferences.getValue("hot.world", null);
		if (world!=null)
		{
			// The three arrays are parallel: the index of the matching world id picks the asset
			// catalog name and product catalog name at the same position.
			String[] worldIds = {"52953091", "52953140", "52953413", "53097418"};
			String[] catalogNames = {"AC_HOT VOD", "AC_HOT VOD Movies", "AC_HOT VOD Young", "AC_HOT VOD Russian"};
			String[] productCatalogNames = {"APC_HOT VOD", "APC_HOT VOD Movies", "APC_HOT VOD Young", "APC_HOT VOD Russian"};
			int index = -1;
			for (int w = 0; w < 4; w++)
			{
				if (world.equals(worldIds[w])) index = w;
			}
			if (index>=0)
			{
				// The language parameter is the configured language in upper case, so a configured
				// "en" is sent as "EN".
				request = request+HttpClient2.urlParam("assetCatalogNames", catalogNames[index])
						+HttpClient2.urlParam("assetProductCatalogNames", productCatalogNames[index])
						+HttpClient2.urlParam("includeItems", "true")
						+HttpClient2.urlParam("language", Session.getInstance().getConfig().getLanguage().toUpperCase());
			}
		}
		return request;
	}

	/**
	 * Dialogs must be created on the UI thread, so the message is wrapped in a runnable and posted
	 * to the current activity.
	 */
	static void showMessage(IViewHandler handler, Message2 message)
	{
		Activity activity = AppHelper.getActivity();
		activity.runOnUiThread(new MessageDialogRunnable(handler, activity, message));
	}

	/**
	 * Reloads all recordings from the server and posts a change notification for each difference
	 * from the cached list. Each fetched recording is matched by id to an old one; a state change
	 * posts the old object, a match removes the old entry, and an unmatched fetched one is posted
	 * as new. Old entries left over were deleted on the server and are posted too. Example: old [A
	 * planned, B], fetched [A in progress, C] posts A, C and B, and a list notification if notify
	 * is set.
	 */
	static void syncRecordings(IViewHandler handler, boolean notify)
	{
		boolean changed = true;
		synchronized (handler.recordingsLock)
		{
			// filterOnState is false, so getRecordings always queries the server here rather than
			// copying the cache.
			List fetched = handler.getRecordings(new ContentReference("zw:recordings?state=All"), true, false);
			// On the first load (no cached list) or a failed fetch (null), nothing is compared and
			// no list-level notification is posted.
			if (fetched!=null && handler.recordings!=null)
			{
				boolean anyChanged = false;
				for (int n = 0; n < fetched.size(); n++)
				{
					boolean found = false;
					for (int o = 0; o < handler.recordings.size() && !found; o++)
					{
						if (((ContentItem2) handler.recordings.get(o)).getId().equals(((ContentItem2) fetched.get(n)).getId()))
						{
							if (((Recording) handler.recordings.get(o)).getState() != ((Recording) fetched.get(n)).getState())
							{
								NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED,
										new Pair<>(NotificationItemKey.item, (Recording) handler.recordings.get(o))));
								anyChanged = true;
							}
							// Removing matched entries leaves only the recordings that vanished
							// from the server; o-- keeps the index valid, and found ends the inner
							// loop.
							handler.recordings.remove(o);
							o--;
							found = true;
						}
					}
					if (!found)
					{
						NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED,
								new Pair<>(NotificationItemKey.item, (Recording) fetched.get(n))));
						anyChanged = true;
					}
				}
				//recordings left in the old list are no longer on the server
				if (handler.recordings.size()>0)
				{
					while (handler.recordings.size()>0)
					{
						NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED,
								new Pair<>(NotificationItemKey.item, (Recording) handler.recordings.remove(0))));
					}
				} else {
					// With no recordings left over, the list changed only if a state changed or a
					// new recording appeared; leftovers keep changed at true.
					changed = anyChanged;
				}
			} else {
				changed = false;
			}
			// The fetched list replaces the cache even when it is null; the change timer is then
			// rescheduled from the new contents.
			handler.recordings = fetched;
			if (notify && changed)
			{
				NotificationCenter.getInstance().post(new ContentNotification(new ContentReference("zw:recordings")));
			}
			handler.updateRecordingChangeTimeout();
		}
	}

	static String sendSynced(IViewHandler handler, String request)
	{
		return handler.sendSyncedRequest(request);
	}

	/**
	 * Helpers such as this one let other classes null a private field; each returns null so a
	 * caller can assign the result in one expression.
	 */
	static ScreenOpenEvent clearCurrentOpen(IViewHandler handler)
	{
		handler.currentOpen = null;
		return null;
	}

	/**
	 * Passes a null uiid, which never matches the always-log list, so only the server flag or the
	 * client logging window decide.
	 */
	static boolean shouldLog(IViewHandler handler)
	{
		return handler.shouldLogAction(null);
	}

	static ScreenOpenEvent clearPreviousOpen(IViewHandler handler)
	{
		handler.previousOpen = null;
		return null;
	}

	static ScheduledEntry clearCurrentPlay(IViewHandler handler)
	{
		handler.currentPlay = null;
		return null;
	}

	/**
	 * Builds the log URL for the play that just ended. The event name is the service type at the
	 * recorded position; the end time is the next play's start time when another play began, else
	 * the recorded end. dataOne carries the position only for TSTV plays. An end before the start
	 * throws IllegalArgumentException instead of sending an inverted interval.
	 */
	static String buildPreviousPlayEvent(IViewHandler handler)
	{
		String noData = null;
		if (handler.previousPlay.endTime.compareTo(handler.previousPlay.startTime)<0)
		{
			throw new IllegalArgumentException("PreviousOpen.end is before PreviousOpen.start");
		}
		String log = handler.buildLogEventPrefix();
		log= log+HttpClient2.urlParam("event",handler.previousPlay.asset.getServiceType(handler.previousPlay.position).name());
		log= log+HttpClient2.urlParam("eventTrigger",handler.previousPlay.channel.trigger);
		log= log+HttpClient2.urlParam("triggerType",handler.previousPlay.channel.type.name());
		log= log+HttpClient2.urlParam("source",toLogItem(handler.previousPlay.asset));
		// Target and targetType describe the play that replaced this one; with no current play
		// both are passed as null.
		log= log+HttpClient2.urlParam("target",handler.currentPlay!=null ? toLogItem(handler.currentPlay.asset) : null);
		log= log+HttpClient2.urlParam("targetType",handler.currentPlay!=null ? handler.currentPlay.asset.getServiceType(handler.currentPlay.position).name() : null);
		log= log+HttpClient2.urlParam("eventStartTime",handler.dateFormat.format(handler.previousPlay.startTime));
		log= log+HttpClient2.urlParam("eventEndTime",handler.currentPlay!=null ? handler.dateFormat.format(handler.currentPlay.startTime) : handler.dateFormat.format(handler.previousPlay.endTime));
		log= log+HttpClient2.urlParam("dataOne",handler.previousPlay.asset.getServiceType(handler.previousPlay.position)==ServiceType.TSTV ? Integer.toString(handler.previousPlay.position) : noData);
		return log;
	}

	static ScheduledEntry clearPreviousPlay(IViewHandler handler)
	{
		handler.previousPlay = null;
		return null;
	}

	static Thread clearCountDownThread(IViewHandler handler)
	{
		handler.countDownThread = null;
		return null;
	}

	/**
	 * Moves recordings whose state at server-corrected time differs from their stored state into
	 * the new state. A changed recording is removed and appended at the end (r-- keeps the loop
	 * index right), so it is seen again later with a matching state and not re-processed. Once any
	 * recording turns in-progress, per-item notifications stop for it and for all later changes,
	 * and one list-level notification is posted at the end instead.
	 */
	static void updateRecordingStates(IViewHandler handler)
	{
		boolean started = false;
		synchronized (handler.recordingsLock)
		{
			// Server-corrected current time in epoch seconds, the unit of recording start and end
			// times; e.g. device 1000000 ms with a 2000 ms offset gives 1002.
			long now = (System.currentTimeMillis()+handler.serverTimeOffset)/1000;
			if (handler.recordings!=null)
			{
				for (int r = 0; r < handler.recordings.size(); r++)
				{
					if (((Recording) handler.recordings.get(r)).getState() != ((Recording) handler.recordings.get(r)).getStateAt(now))
					{
						Recording recording = (Recording) handler.recordings.get(r);
						handler.recordings.remove(r);
						r--;
						recording.setState(recording.getStateAt(now));
						handler.recordings.add(recording);
						if (recording.getState()==ItemDisplayKind.IN_PROGRESS) started = true;
						if (!started)
						{
							NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED,
									new Pair<>(NotificationItemKey.item, recording)));
						}
					}
				}
			}
			// The list is re-sorted because changed entries were appended at the end, and
			// updateRecordingChangeTimeout relies on the sorted order.
			Collections.sort(handler.recordings, handler.recordingOrder);
			if (started)
			{
				NotificationCenter.getInstance().post(new ContentNotification(new ContentReference("zw:recordings")));
			}
			handler.updateRecordingChangeTimeout();
		}
	}

	/**
	 * Renews the playback session over the HTTPS root and schedules the next renewal; it does
	 * nothing once stopPlayback has cleared the session id.
	 */
	static void keepPlaybackSessionAlive(IViewHandler handler)
	{
		if (handler.playbackSessionId!=null)
		{
			// Cancels any pending renewal so at most one keep-alive stays scheduled.
			if (handler.keepAliveFuture!=null) handler.keepAliveFuture.cancel(false);
			String location =Preferences.getConfigValue("iview.im_root_https", null);
			String request = getIMRootOperator(location, "PlaybackSession");
			request = request+"?ACTION=keepPlaybackSessionAlive"+HttpClient2.urlParam("sessionId",handler.playbackSessionId)+"&CONTENT_WRITE_KEY="+handler.contentWriteKey;
			handler.imSendRequest(request, true, true);
			System.currentTimeMillis();
			// The next renewal comes one timeout minus the margin later, e.g. 5 minutes gives
			// 290000 ms.
			handler.keepAliveFuture = handler.scheduler.schedule(handler.keepAliveTask, handler.playbackTimeoutMinutes*60*1000L-sessionRefreshMarginMs, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Builds the handler in a fixed order: read the keys, create the scheduler and the licence and
	 * bookmark managers, load the operator and its live events, schedule the cache refresh, then
	 * copy the feature switches from the app config. The scheduler has to exist before
	 * scheduleCacheRefresh runs, and the managers before anything can reset them.
	 */
	public IViewHandler() throws IOException
	{
		// A missing read key aborts construction with IllegalArgumentException, so createInstance
		// leaves the singleton null.
		contentReadKey = Preferences.getConfigValue("iview.im_readkey",null);
		if (contentReadKey==null)
		{
			throw new IllegalArgumentException("CONTENT_READ_KEY: iview.im_readkey is null check twintv.cfg");
		}
		contentWriteKey = Preferences.getConfigValue("iview.im_writekey","");
        if (contentWriteKey==null)
		{
			throw new IllegalArgumentException("CONTENT_WRITE_KEY: iview.im_writekey is null check twintv.cfg");
		}
	
	    householdCommunities = new ArrayList();
		// Created here before any scheduling, since scheduleCacheRefresh below already submits a
		// task to it.
		scheduler = Executors.newSingleThreadScheduledExecutor();	
		entitlementChecker = new LicenseManager(this);
		entitlementChecker.setMode(LicenseMode.PER_PRODUCT);
		bookmarkHandler = new BookmarkManager(this);
		bookmarkHandler.setMode(BookmarkType.MIXED);
		
		//load the operator
		settingsStore = new XmlConfigLoader();
		// The operator data becomes the session used by the loader for the live events on the next
		// line.
		dataRepository = settingsStore.loadOperator2();	
				
		settingsStore.loadLiveEvents2(dataRepository);
		scheduleCacheRefresh();
		
		//load config 
		Application appConfig= Session.getInstance().getConfig();
		appConfig.load();
		transactionLogging = appConfig.isTransactionLoggingEnabled();
		geoBlockingEnabled = appConfig.isGeoBlockingEnabled();
		bookmarksEnabled = appConfig.isBookmarksEnabled();
		playbackSessionsEnabled = appConfig.isPlaybackSessionsEnabled();
		logEventsEnabled = appConfig.isLogEventsEnabled();
		// Without UTC, log times would carry the device's zone while the server reads them as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Second start-up step, to be called after createInstance: it needs the handler registry and
	 * the current activity, and it makes network calls for communities, so it is kept out of the
	 * constructor.
	 */
	public void init2()
	{
		// From here on, channel changes reach onNotification and reschedule the recording reload.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		getCommunities();

		//build the logSender
		alwaysLogActions= Arrays.asList(Preferences.getConfigValue("LoggingInterface.actions.always","").split("/%/"));
		loggingWriteKey = Preferences.getConfigValue("iview.im_writekey_logging","");
		loggingRootUrl =  Preferences.getConfigValue("iview.modelrootinstance_logging",null);
		deviceId = TwinTVVideoView.getUniqueIdentifier( AppHelper.getActivity());
		logSender = new LogSender(this);
		String features = Preferences.getConfigValue("validfeatures", null);
		if (features!=null) validFeatures = features.split(",");
		// Recording sync and the recording task start five seconds after start-up, and the quota
		// task after one hour, only when the first licensing handler grants the network recording
		// feature.
		if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fNPVR)==EntitlementResult.ok)
		{
			channelsFuture = scheduler.schedule(recordingsSyncTask, 5, TimeUnit.SECONDS); 
			recordingsFuture = scheduler.schedule(recordingsTask, 5, TimeUnit.SECONDS);
			scheduler.schedule(quotaTask, 60*60, TimeUnit.SECONDS); 
		}
		// Message polling starts last, after logging is ready.
		InitMessageMgmtInterface();
	}
	
	/**
	 * Idempotent: a second call keeps the existing handler, so start-up code can call it more than
	 * once.
	 */
	public static synchronized void createInstance() throws IOException
	{
		if (instance==null)	
		{
			instance = new IViewHandler();
			// Handlers looked up before this one existed (e.g. by a screen resumed during startup)
			// were cached as null: the registry is built anew on its next use.
			HandlerRegistry.instance = null;
		}
	}

	public static synchronized IViewHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Tears the handler down: removes the listener, cancels the pending recording, message and log
	 * tasks, stops the scheduler, saves the logging window, stops the log sender, then resets the
	 * licence and bookmark caches. A failure inside the try block is printed and skips the rest of
	 * that block, but the cache resets and the clearing of the instance still happen.
	 */
	public static synchronized void reset()
	{
		if (instance!=null)
		{	
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, instance);
			// Recording futures are cancelled without interrupting, the log futures with
			// interruption.
			if (instance.recordingChangeFuture!=null) instance.recordingChangeFuture.cancel(false);
			if (instance.recordingsFuture!=null) instance.recordingsFuture.cancel(false);
			instance.messageInterfaceShutdown();
			try {	
				if (instance.logPlayStartFuture!=null) instance.logPlayStartFuture.cancel(true);
				if (instance.logPlayStopFuture!=null) instance.logPlayStopFuture.cancel(true);
				if (instance.logScreenCloseFuture!=null) instance.logScreenCloseFuture.cancel(true);
                instance.countDownThread = null;
                // shutdown stops new tasks and shutdownNow then drops queued ones and interrupts a
                // running one, so no scheduled task outlives the handler.
                instance.scheduler.shutdown();
                instance.scheduler.shutdownNow();
			    // Persisting the remaining window lets shouldClientLog resume it on the next start
			    // instead of asking the server.
			    instance.saveLoggingTimes();
			    instance.logSender.stop();
				instance.logSender = null;
			} catch (Exception e) {
				e.printStackTrace();
			}	
			instance.entitlementChecker.reset();
			instance.bookmarkHandler.reset();
		}
		instance = null;
	}

	/**
	 * Replaces any pending cache refresh with one that fires after the configured number of
	 * minutes, e.g. 15 gives 900 seconds; zero or a negative interval schedules nothing.
	 */
	final void scheduleCacheRefresh()
	{
        int minutes = Session.getInstance().getConfig().getEventBlockingPollingInterval(); 
		if (minutes>0)
		{
			if (refreshTask!=null) refreshTask.cancel(false);
			refreshTask = scheduler.schedule(cacheRefreshTask, minutes*60, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * Clearing the cache first makes getCommunities fetch the current location's communities
	 * again.
	 */
	public synchronized void refreshCurrentLocationCommunities()
	{
		communityCache = null;
		getCommunities();	
	}
	
	/**
	 * Lazily fills the community cache; with geo-blocking disabled it stores an empty list, so no
	 * network request is made and no channel is hidden by location.
	 */
	private synchronized List getCommunities()
	{
		{
			if (communityCache==null)
			{
				if (geoBlockingEnabled)
				{
					communityCache = fetchCommunities();
				}
				else
				{
					communityCache = new ArrayList();
				}	
			}
		}
		return communityCache;
	}
	
	/**
	 * Fills the household's communities once, while the list is empty; a household with no
	 * communities gives an empty list, which is filled again on the next call.
	 */
	private List getHouseholdCommunities()
	{
		synchronized (householdCommunities) 	
		{
			if (householdCommunities.size()==0)
			{
				householdCommunities = getHousehold().getCommunities();
				if (householdCommunities==null)	householdCommunities = new ArrayList();	
			}
			return householdCommunities;
		}
	}
	
	/**
	 * Works out the communities of the device's current location in two requests: first the client
	 * IP address, then the communities for that address and connection type. Each returned id is
	 * mapped to a community known to the session, and unknown ids are dropped. Any failure is
	 * printed, and the communities collected so far (usually none) are returned.
	 */
	private List fetchCommunities()
	{
		List communities = new ArrayList();
		try 
		{	
        	String location =Preferences.getConfigValue("iview.im_root_http", null);
        	String request=getIMRootOperator(location, "Community");
        	location =Preferences.getConfigValue("iview.im_location_root", null);
        	clientIpAddress = null;
        	// The IP address comes back as the reply's STRING text, which imSendRequest stores in
        	// the timestamp field.
        	ImResponse response = imSendRequest(location+"?ACTION=getClientIPAddress&CONTENT_READ_KEY="+contentReadKey, true, true);
        	clientIpAddress = response.timestamp;	
        	
        	// The address is added only when one came back; the connection type is always sent,
        	// "WiFi" or "Mobile".
        	request = request+"?ACTION=getCurrentLocationCommunities";
        	if (clientIpAddress!=null)
        	{
        		request= request+"&currentLocationIpAddress="+clientIpAddress; 
        	}	
        	String connType = AppHelper.isWifiConnected() ? "WiFi" : "Mobile";
        	request= request+"&currentLocationConnectionType="+ connType+"&CONTENT_READ_KEY="+contentReadKey;
        	response = imSendRequest(request, true, true);
        	// Each reply item is a community element; findCommunity returns the session's own
        	// Community object, so identity is shared with the other lists.
        	for (int c=0; c<response.items.size(); c++)
        	{
        	   Community community = findCommunity((ImProperties)response.items.get(c));
        	   if (community!=null) communities.add(community);
        	}
		} catch (Exception e) {	e.printStackTrace(); }	
    	return communities;
	}	
	
    /**
     * Reads the RELATIONSHIPS block that may follow an item's attributes and returns the group
     * element's name mapped to its parsed items. The group's size attribute says how many items to
     * read, each with its own relationships. Only one group per block is read; the parser is then
     * advanced to the closing RELATIONSHIPS tag. An immediate end tag gives an empty map, and a
     * parse error gives whatever was collected.
     */
    private Map parseRelationships(XmlPullParser xpp)
    {
        Map results = new HashMap();
        try {
            List items;
            xpp.next();
            String groupName=xpp.getName();
            int event = xpp.next();
            String name = xpp.getName();
            if (event!=XmlPullParser.END_TAG && groupName.equals("RELATIONSHIPS")) 
            {
    	        // size must be a number; a missing or non-numeric value throws, and the map stays
    	        // empty.
    	        int size = Integer.parseInt(xpp.getAttributeValue(null, "size"));	                 
     	        items = new ArrayList();
                for (int i=0; i<size;i++)
                {
                	items.add(parseResponseItem(xpp, true));	
         	    }
                results.put(name, items);
                xpp.getName();
                // Skips anything else up to the end of this block, so the caller continues after
                // the RELATIONSHIPS element.
                do
                {
                	event = xpp.next();
                	name = xpp.getName();
                } while ((event!=XmlPullParser.END_TAG)||(name.equals("RELATIONSHIPS")==false));  
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
        }	
        return results;
    }
    
    /**
     * Parses the element at the parser's position into an ImProperties item: name, attributes and,
     * when asked, relationships. A VOID element yields an item that has only its name; any failure
     * yields null.
     */
    private ImProperties parseResponseItem(XmlPullParser xpp, boolean parseRelationships)
    {     
        ImProperties item = null;
    	try
        {
        	item = new ImProperties();
        	item.name = xpp.getName();
        	if ("VOID".equals(item.name)==false) 
        	{
    	        item.attributes = parseAttributes(xpp);
        	    if (parseRelationships) item.extras = parseRelationships(xpp);	   
        	}	
        } catch (Exception e)
        {
        	item = null;
        	e.printStackTrace();
        }	
    	return item;
    }
    
    /**
     * Advances the parser to the element's ATTRIBUTES block and collects each child element's text
     * under its tag name. Empty texts are left out, so a missing key and an empty value look the
     * same to callers. Returns at the first end tag outside ATTRIBUTES, or as soon as the parser
     * sits on an event without a name.
     */
    private static Properties parseAttributes(XmlPullParser xpp)
    {
    	Properties attributes = new Properties(); 
    	try
        {
    		String type=null;
    		int event;
       		do
       		{
           		event = xpp.next(); 
           		type = xpp.getName(); 
           		if (type==null) return attributes;
           		if (type.equalsIgnoreCase("ATTRIBUTES"))
    			{
           			do
        			{
           				event = xpp.next();
           				String property = xpp.getName(); 
           				// nextText moves the parser to the child's end tag, while event still
           				// holds START_TAG, so the inner loop ends only at the closing ATTRIBUTES
           				// tag.
           				if (event==XmlPullParser.START_TAG) 
           				{
           					String value = xpp.nextText();
           					if (value!=null && value.length()>0) attributes.put(property,value);
           				}
        			} while ((event!=XmlPullParser.END_TAG)||xpp.getName().equals("ATTRIBUTES")==false);
    			}	
       		} while (event!=XmlPullParser.END_TAG);
    	} catch (Exception e)
        {
        	e.printStackTrace();
        }
    	return attributes; 
    }
	
	/**
	 * Routes a content reference to the method named "get" plus its target type, compared without
	 * case, among the methods declared on the handler's runtime class that take one parameter; a
	 * "channels" target reaches getChannels, and "recordings" picks the one-argument
	 * getRecordings. Only the name and the parameter count are checked, so a matching method whose
	 * parameter is not a ContentReference fails with IllegalArgumentException. Each failure is
	 * logged, and an empty list is returned instead of null.
	 */
	@Override
	public List getItems(ContentReference item) 
	{
		
		final String service = "get"+item.getTarget().getType(); 
		try 
		{
            Class me = getClass();
            Method[] methods =  me.getDeclaredMethods(); 
            for (Method method:methods)
            {
                if (method.getName().equalsIgnoreCase(service) && method.getParameterTypes().length == 1)
                {
                    // An exception thrown inside the called method arrives wrapped as
                    // InvocationTargetException, whose cause is printed below.
                    return (List) method.invoke(this,item);
                }
            }
    		Log.e("TWINTV","The following method ["+service+"] could not be resolved for: "+item.toString() +" in IViewHandler");
		}
		catch (IllegalArgumentException e)
		{
		    Log.e("TWINTV","Something went wrong when trying to resolve contentreference1: "+item+" in IViewHandler");
		    e.printStackTrace();
		}catch (IllegalAccessException e)
		{
		    Log.e("TWINTV","Something went wrong when trying to resolve contentreference2: "+item+" in IViewHandler");
		    e.printStackTrace();
		}catch (InvocationTargetException e)
		{
		    Log.e("TWINTV","Something went wrong when trying to resolve contentreference3: "+item+" in IViewHandler");
		    if (e.getCause()!=null) e.getCause().printStackTrace(); else e.printStackTrace();
		}
		//return empty array when item doesnt get resolved 
		return new ArrayList();
		
	}
	
    /**
     * Fills the three placeholders of a configured URL template, with the operator module and the
     * configured operator model root; e.g. ".../${moduleName}/${handlerName}" with "Device"
     * becomes ".../OperatorModule/Device".
     */
    public static String getIMRootOperator(String url, String handler)
    {
    	  return url.replace("${moduleName}", "OperatorModule").replace("${handlerName}",handler).replace("${modelRootInstance}",Preferences.getConfigValue("iview.modelrootinstance_operator", null));
    }
    
    /**
     * Same substitution with the module and model root given by the caller, as the search requests
     * do.
     */
    public static String getIMRootOperator(String url, String handler, String moduleName, String modelRootInstance)
    {
  	    return url.replace("${moduleName}", moduleName).replace("${handlerName}", handler).replace("${modelRootInstance}",modelRootInstance);
    }
    
    /**
     * The "keywords" parameter serves as the prefix for the server's keyword list; a reference
     * without it gets an empty list and no request is made.
     */
    @Override
    public List getKeywordSuggestions(ContentReference contentReference) 
	{
		new StringBuilder().append("IViewHandler.getKeywordSuggestions: ").append(contentReference.toString());
		List results = new ArrayList();
		String xpath = (String) contentReference.getParams().get("keywords");
        if (xpath!=null)
        {
        	results.addAll(findKeywords(xpath));
        }	
    	return results;
	}
	
	/**
	 * Only channels are filled in later: the playback URL is asked for with the id taken from the
	 * channel's own uri, and the reply's STRING text becomes the channel's playback URL.
	 * attempLogin is false, so an expired session is not renewed here; server errors are posted to
	 * the UI instead of thrown.
	 */
	@Override
	public void lazyLoad(ContentItem2 item) 
	{
		
		if (item instanceof Channel) //only channels are lazy loaded
		{
			Channel channel = (Channel) item;
			//fetch the playback url from the server
			try 
			{  
			    String location =Preferences.getConfigValue("iview.im_root_http", null);
			    String request = getIMRootOperator(location, "Device");
			    String contentType= null;
			    if (channel instanceof Channel)  contentType="Channel";
			    else if ((Object) channel instanceof Asset)  contentType="Asset";
			    request = request+"?ACTION=getPlaybackURL&contentType="+contentType;
			    String serveItem = (channel instanceof Channel) ? new ContentReference(((Channel)channel).getUri()).getTarget().getId()	
			    		: ((Asset) (Object) channel).getId();
			    request = request+HttpClient2.urlParam("contentId",serveItem)+"&CONTENT_READ_KEY="+contentReadKey;
			    ImResponse response = imSendRequest(request, true, false);
	        	channel.setPlaybackUrl(response.timestamp);
			} catch (HandlerException error){TwinTVBaseActivity.postResultToUi(error);}
		}	
	}
	
	/**
	 * Returns the session catalogs whose id equals the reference's target id, so the result has
	 * zero, one or more catalogs; a reference without an id throws IllegalArgumentException.
	 */
	public List getCatalogs(ContentReference item) 
	{
		List results = new ArrayList();
		List catalogs = Session.getInstance().getCatalogs(); //full static list of catalogs
		if (item.getTarget().getId() == null) throw new IllegalArgumentException("ContentReference: ["+item.toString()+"] cannot be resolved in: IViewHandler.getCatalogs");
		//find catalog in operator
		final String id = (String) item.getTarget().getId();
		String find;
		for (Catalog catalog:(List<Catalog>)catalogs)
		{
			find = "id="+catalog.getId()+"/"+catalog.getUri()+"/"+id;	
			if (catalog.getId().equals(id))
			{
				results.add(catalog);
			}		
		}	
		return results;
	}
	
	/**
	 * Resolves channel lists. With an id, the operator list with that id comes first and the
	 * household's own list with that uiid is the fallback. Without an id, the type parameter may
	 * be absent, "operator" or "subscriber", and any other value throws. The content parameter
	 * selects radio, TV or all operator lists. The result passes through the fragment
	 * post-processing, and lists left without channels are removed.
	 */
	public List getChannelCatalogs(ContentReference item) 
	{
		new StringBuilder().append("IViewHandler.getServiceLists: ").append(item.toString());
		List serviceLists = new ArrayList();
		Catalog operatorRoot = Session.getInstance().getConfig().getChannelRoot();
		// Only the first operator list with the id is taken (break), and subscriber lists are
		// searched only when none matched.
		if (item.getTarget().getId() != null) 
		{
			//get the list with a certain id
			for (int a = 0; a < operatorRoot.getItems().size(); a++) {
				if (((ContentItem2) operatorRoot.getItems().get(a)).getId().equals((String) item.getTarget().getId())) {
					serviceLists.add(operatorRoot.getItems().get(a));
					break;
				}
			}
			if (serviceLists.isEmpty()) {
				for (Object list : getOwnServiceLists()) {
					if (((Catalog) list).getUiid().equals(item.getTarget().getId())) serviceLists.add(list);
				}
			}
		} else {
			if (item.getParams().get("type") != null) {
				// Subscriber lists are returned directly, so they skip the fragment processing and
				// the empty-list filter below.
				if ("subscriber".equals(item.getParams().get("type"))) return getOwnServiceLists();
				if (!( "operator".equals(item.getParams().get("type")))) {
					throw new IllegalArgumentException("ContentReference: [" + item.toString() + "] cannot be resolved in: IViewHandler.getServiceLists");
				}
			}
			// A list counts as radio or TV by its first channel alone.
			if ("Radio".equals(item.getParams().get("content"))) {
				for (int a = 0; a < operatorRoot.getItems().size(); a++) {
					if (((Channel) ((Catalog) operatorRoot.getItems().get(a)).getItems().get(0)).isRadio()) {
						serviceLists.add((Catalog) operatorRoot.getItems().get(a));
					}
				}
			} else if ("TV".equals(item.getParams().get("content"))) {
				for (int a = 0; a < operatorRoot.getItems().size(); a++) {
					if ((((Channel) ((Catalog) operatorRoot.getItems().get(a)).getItems().get(0)).isRadio()) == false) {
						serviceLists.add((Catalog) operatorRoot.getItems().get(a));
					}
				}
			} else {
				// get all lists
				for (int a = 0; a < operatorRoot.getItems().size(); a++) {
					serviceLists.add((Catalog) operatorRoot.getItems().get(a));
				}
				// Without a type, the household's own lists join the operator's only when the
				// first licensing handler grants the service-list feature.
				if (item.getParams().get("type") == null && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fServiceLists)==EntitlementResult.ok) serviceLists.addAll(getOwnServiceLists());
			}
		}	
		//filter out the empty list
		List filtered =FragmentSelector.postProcess(item.getFragment(), serviceLists);
		// The iterator's remove is used so that empty lists can be dropped while iterating.
		for (Iterator it = filtered.iterator(); it.hasNext();)
		{
			if (((Catalog)it.next()).getItems().size()<=0) it.remove();	
		}
		return filtered;
	}
	
	public List getChannels(ContentReference item) 
	{
		return getStaticChannels(item);
	}
	
	/**
	 * Looks channels up in the operator's channel root. With an id, the first channel whose id
	 * equals it, or whose uri equals the whole reference string, is returned alone; no match gives
	 * an empty list. Without an id, the lists picked by the content parameter are merged in order
	 * with duplicates removed by equals. When no list qualifies, the result is null, not an empty
	 * list.
	 */
	public static List getStaticChannels(ContentReference item) 
	{
		new StringBuilder().append("IViewHandler.getChannels: ").append(item.toString());
		List channels;
		Catalog operatorRoot = Session.getInstance().getConfig().getChannelRoot();
		if (item.getTarget().getId() != null) 
		{
			//find channel with certain id
			final String id = (String) item.getTarget().getId();
			for (int h = 0; h < operatorRoot.getItems().size(); h++) 
			{
				// A channel can be referenced by its id or by its full uri, so both are compared
				// against the reference.
				for (ContentItem2 channel : (List<ContentItem2>)((Catalog) operatorRoot.getItems().get(h)).getItems()) 
				{
				    // some content references to channels are based on the uiid or the resourcelocator so we return both
					if (id.equals(channel.getId()) || item.toString().equals(channel.getUri()))
					{	
					    channels = new ArrayList(1);	
					    channels.add(channel);
					    return channels;
					}
				}
			}
			return new ArrayList();
		} else {
			channels = new ArrayList();
			if ("Radio".equals(item.getParams().get("content"))) {
				for (int h = 0; h < operatorRoot.getItems().size(); h++) {
					if (((Channel) ((Catalog) operatorRoot.getItems().get(h)).getItems().get(0)).isRadio()) {
						channels.add((Catalog) operatorRoot.getItems().get(h));
					}
				}
			} else if ("TV".equals(item.getParams().get("content"))) {
				for (int h = 0; h < operatorRoot.getItems().size(); h++) {
					if (((Channel) ((Catalog) operatorRoot.getItems().get(h)).getItems()
							.get(0)).isRadio() == false) {
						channels.add((Catalog) operatorRoot.getItems().get(h));
					}
				}
			} else {
				for (int h = 0; h < operatorRoot.getItems().size(); h++) {
					channels.add((Catalog) operatorRoot.getItems().get(h));
				}
			}
		}	
		//merge the lists and remove the doubles
		List items = null;
		// The first list is copied whole and later lists only add channels not yet present; e.g.
		// lists [A,B] and [B,C] give [A,B,C].
		for (Catalog list:(List<Catalog>)channels)
		{
			if (items==null) 
			{
				items = new ArrayList(list.getItems());
				continue;
			}	
			for (ContentItem2 channel:(List<ContentItem2>)list.getItems())
			{
				if (items.contains(channel)==false) items.add(channel);
			}
		}
		return items;
	}
	
	/**
	 * Guide events come only from a keyword search of type EPG, with an optional genre filter;
	 * without keywords the list is empty.
	 */
	public List getEvents(ContentReference item) 
	{
		List epg = new ArrayList();
		String xpath = (String) item.getParams().get("keywords");
        String genre = (String) item.getParams().get("genres");
        if (xpath!=null)
        {
        	epg.addAll(findByKeyword(xpath, "EPG", genre));
        }	
    	return epg;
	}
	
	/**
	 * A keyword search returns VOD assets; the bookmark uri fetches the asset bookmarks first and
	 * then returns the bookmarked assets; every other reference gives an empty list.
	 */
	public List getAssets(ContentReference item) 
	{
		List assets = new ArrayList();
		String keyword = (String) item.getParams().get("keywords");
		String genre = (String) item.getParams().get("genres");
		if (keyword!=null)
		{ 
		    assets.addAll(findByKeyword(keyword, "VOD", genre));
		} else if (item.getUri().equals("zw:assets?hasBookmark=true")) { 
			bookmarkHandler.fetchBookmarks("Asset");
			assets.addAll(bookmarkHandler.getBookmarkedAssets());
		} else if (item.getUri().equals("zw:assets?hasLicense=true&type=TVOD")) {
		}
		return assets;
	}
	
	/**
	 * Only the SVOD licence reference is served: each cached licence key becomes a product
	 * reference, and the subscription ones are kept.
	 */
	public List getProducts(ContentReference item)
	{

		List products = new ArrayList();
	
		if (item.getUri().equals("zw:products?hasLicense=true&type=SVOD")) {
			ItemType itemType = ItemType.Asset;
			for (String key:(Set<String>)entitlementChecker.getCachedKeys()) {
				Product product = new Product(new ContentReference("zw:products/"+key));
				if (product.getKind()==ProductKind.subscription) products.add(product);			
			}
		} 
		
		return products;
	}
	
	/**
	 * Apps come from a keyword search, from the app root by id, or as the root's whole item list;
	 * with an id, at most one app per group matches, since the break leaves only the inner loop.
	 */
	public List getApps(ContentReference item)
	{
		new StringBuilder().append("IViewHandler.getApps: ").append(item.toString());
		List apps = new ArrayList();
		String keywords = (String) item.getParams().get("keywords");
        if (keywords!=null)
        {
        	apps.addAll(findByKeyword(keywords, "APP", null));
        }else {
            Catalog operatorRoot = Session.getInstance().getConfig().getAppRoot();
		    if (item.getTarget().getId() != null) {
            
			    //get the specific app by id
			    String id = (String) item.getTarget().getId();
			    for (int a = 0; a < operatorRoot.getItems().size(); a++) {
			    	for (ContentItem2 app:(List<ContentItem2>)((Catalog)operatorRoot.getItems().get(a)).getItems())
			    	{
			    		if (id.equals(app.getId())) {
			    			apps.add(app);
			    			break;
			    		}
			    	}    
			    }
		    }	else {	
				apps = operatorRoot.getItems();
		    }
        }
		return apps;
	}

	/**
	 * The reminders (zw:reminders) are kept by the reminder handler.
	 */
	public List getReminders(ContentReference item)
	{
		// The item reference is ignored; the first registered reminder handler supplies the whole
		// list.
		return HandlerRegistry.getInstance().getReminderHandlers()[0].getReminders();
	}

	/**
	 * Public lookup used by getItems. With keywords, it takes every recording (forceLoad, so no
	 * placeholder) and keeps those whose title, long description, actors or directors contain the
	 * keywords, ignoring case. Without keywords, an empty result becomes a single placeholder
	 * item. The three-argument call always returns a new list, so removing entries never touches
	 * the cache.
	 */
	public List getRecordings(ContentReference item) 
	{
		String keywords = (String) item.getParams().get("keywords");
		String genre = (String) item.getParams().get("genres");
		List recordings;
		if (keywords!=null)
		{
			recordings = getRecordings(item, true, true);
			for (int r=0; r<recordings.size(); r++)
			{
			    Recording recording = (Recording) recordings.get(r);
			    // Pattern.quote keeps regex characters in the query literal, so "news" becomes a
			    // case-insensitive "contains news" test, and a "+" in the query matches itself.
			    String match= "(?i).*"+Pattern.quote(keywords)+".*";
			    if (recording.getEvent().getTitle().matches(match)==false 
		    		&&recording.getEvent().getLongDescription().matches(match)==false
		    		&&(recording.getEvent().getActors()==null||recording.getEvent().getActors().matches(match)==false)
		        	&&(recording.getEvent().getDirectors()==null||recording.getEvent().getDirectors().matches(match)==false)
			    ) {recordings.remove(r); r--;}
			}
		} else {
              recordings = getRecordings(item, false, true);
		}
		return recordings;
	}

	/**
	 * Returns recordings from a copy of the cache when filterOnState is set and the cache exists,
	 * otherwise from a fresh server listing. A target id gives a list with that recording or an
	 * empty one. The state parameter filters by state names joined by " OR ", and with forceLoad
	 * off an empty result becomes one placeholder item.
	 */
	public List getRecordings(ContentReference item, boolean forceLoad, boolean filterOnState)
	{
	    List serversideRecordings;
	    // The copy is taken under recordingsLock, so later filtering cannot disturb threads that
	    // iterate or modify the cache.
	    if (filterOnState && recordings!=null) 
	    {
	    	//prevent synchronization problems with a copy
	    	serversideRecordings = new ArrayList();
	    	synchronized (recordingsLock) {
	    		serversideRecordings.addAll(this.recordings);
	    	}
		}	
	    else
	    {
	    	String location =Preferences.getConfigValue("iview.im_root_http", null);
		    String request = getIMRootOperator(location, "Recording");
            request = request+"?ACTION=listRecordings&state=All";
		    serversideRecordings =parseRecordings(request+"&CONTENT_READ_KEY="+contentReadKey);
	    }
		if (item.getTarget().getId() != null) {
			List recordings_2 = new ArrayList();
			if (item.getTarget().getId() != null) {

				for (int j = 0; j < serversideRecordings.size(); j++) {
					if (((ContentItem2) serversideRecordings.get(j)).getId().equals(item.getTarget().getId())) {
						recordings_2.add(serversideRecordings.get(j));
						return recordings_2;
					}
				}
			}
			return recordings_2;
		}
		
	    String statesQuery = (String) item.getParams().get("state");
		if (statesQuery==null) statesQuery = "All";
		// E.g. "Planned OR InProgress" keeps planned and running recordings and drops completed
		// ones. Names are compared without case, except "All", which must match exactly; an
		// unknown name sets no flag, so a query of only unknown names removes every recording.
		String states[] = statesQuery.split(" OR ");
		// Indexed by state minus one, which assumes the three ItemDisplayKind states are numbered
		// 1 to 3.
		boolean qStates[] = new boolean[3];
		for (int i=0; i<states.length; i++)
		{
			if ("Planned".equalsIgnoreCase(states[i].trim())) qStates[ItemDisplayKind.PLANNED-1] = true;
			else if ("InProgress".equalsIgnoreCase(states[i].trim())) qStates[ItemDisplayKind.IN_PROGRESS-1] = true;	
			else if ("Completed".equalsIgnoreCase(states[i].trim())) qStates[ItemDisplayKind.COMPLETED-1] = true;
			else if ("All".equals(states[i].trim()))
			{
				qStates[ItemDisplayKind.PLANNED-1] = true;
				qStates[ItemDisplayKind.IN_PROGRESS-1] = true;	
				qStates[ItemDisplayKind.COMPLETED-1] = true;				
			}
		}	
		if (!qStates[ItemDisplayKind.PLANNED-1] || !qStates[ItemDisplayKind.IN_PROGRESS-1] || !qStates[ItemDisplayKind.COMPLETED-1])
		{ 
		    for (int i=0;i<serversideRecordings.size();i++)
		    {
		    	if (qStates[ ((Recording)serversideRecordings.get(i)).getState() -1]==false){ serversideRecordings.remove(i);i--; }
		    }
		}
		// The placeholder text keeps its $TITLE$ token for the caller to replace.
		if (!forceLoad && (serversideRecordings.size()==0))
		{
           List results = new ArrayList();
           results.add(new DummyItem("No $TITLE$ are available."));
           return results;				
		} else {
	       return  serversideRecordings;
		}
	}
	
	/**
	 * Common start of every log event: the createLogEvent action plus household, device,
	 * application fields, UTC creation time, platform session and the logging write key. The
	 * household id is passed as null before login.
	 */
	final String buildLogEventPrefix() 
	{
		String url = getLoggingUrl()+"?ACTION=createLogEvent";
		url= url+HttpClient2.urlParam("householdId", getHousehold()!=null ? getHousehold().getId() : null);
		url= url+HttpClient2.urlParam("deviceId",deviceId);
		url= url+HttpClient2.urlParam("application","TwinTVAndroid");
		url= url+HttpClient2.urlParam("applicationProvider","ExampleVendor");
		url= url+HttpClient2.urlParam("creationTime",dateFormat.format(new Date()));
		url= url+HttpClient2.urlParam("session",this.sessionId);		
	    url= url+HttpClient2.urlParam("CONTENT_WRITE_KEY",loggingWriteKey);	
		return url;
	}
	
	/**
	 * Opening a screen cancels the pending close task. If a screen was closed earlier, its view
	 * event is then sent at once, with the newly opened screen as the target, so a close followed
	 * by an open within ten seconds is logged once, here.
	 */
	@Override
	public void logScreenOpen(ActionEvent trigger, MenuGroup screen, ContentItem2 item, ContentItem2 list)
	{
		synchronized (logLock)
		{
			if (logScreenCloseFuture!=null) logScreenCloseFuture.cancel(false);
			try {
                currentOpen = new ScreenOpenEvent(trigger,screen,item,list, System.currentTimeMillis());
                if (previousOpen!=null)
                {	
                	new StringBuilder().append("IViewHandler.logScreenOpen screen: ").append(screen.getName()); 
                	new StringBuilder().append("IViewHandler.logScreenOpen item: ").append(item!=null ? item.getTitle() : "null");
                	if (shouldLogAction(null)) 		
  					{
                		String log = buildPreviousViewEvent();            
                	    logSender.send(log);
  					}
                }
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Closing a screen stamps the open event's end and moves it to previousOpen, then schedules
	 * the close task ten seconds later; a close with no open event on record logs a screen that
	 * starts now and has no item or list.
	 */
	@Override
	public void logScreenClose(ActionEvent trigger, MenuGroup screen)
	{	
		synchronized (logLock)
		{
			try {
				
			if (currentOpen!=null)
			{
				currentOpen.endTime=new Date(System.currentTimeMillis());
				previousOpen = currentOpen;
			}else {
				previousOpen = new ScreenOpenEvent(trigger, screen, null, null, System.currentTimeMillis());
			}	
			
			new StringBuilder().append("IViewHandler.logScreenClose screen: ").append(screen.getName()); 
		    logScreenCloseFuture = scheduler.schedule(logScreenCloseTask, 10000, TimeUnit.MILLISECONDS);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the page-view ("PV") event for previousOpen: source and target are screen names, and
	 * the target is null when no screen is open. dataOne names the item, and dataTwo names the
	 * list only when the item is itself a catalog. An end before the start throws
	 * IllegalArgumentException.
	 */
	final String buildPreviousViewEvent()
	{
		if (previousOpen.endTime.compareTo(previousOpen.startTime)<0)
		{   
			throw new IllegalArgumentException("PreviousOpen.end is before PreviousOpen.start");
		}	
		String log =buildLogEventPrefix();	
		log= log+HttpClient2.urlParam("event","PV");
		log= log+HttpClient2.urlParam("eventTrigger",previousOpen.trigger.trigger);
		log= log+HttpClient2.urlParam("triggerType",previousOpen.trigger.type.name());
		log= log+HttpClient2.urlParam("source",previousOpen.screen.getName());
		log= log+HttpClient2.urlParam("target",currentOpen!=null ? currentOpen.screen.getName() : null);
		log= log+HttpClient2.urlParam("eventStartTime",dateFormat.format(previousOpen.startTime));
		log= log+HttpClient2.urlParam("eventEndTime",dateFormat.format(previousOpen.endTime));	
		if (previousOpen.item!=null) log = log+HttpClient2.urlParam("dataOne",toLogItem(previousOpen.item));
		if (previousOpen.item instanceof Catalog && previousOpen.list!=null) log = log+HttpClient2.urlParam("dataTwo",toLogItem(previousOpen.list));
		return log;	
	}
	
	/**
	 * Log entries identify items by their display name rather than their id.
	 */
	private static String toLogItem(ContentItem2 item)
	{
		return HttpClient2.getDisplayName(item).toString();
	}

	/**
	 * Records the new play and opens a server transaction for TSTV and CUTV plays, the service
	 * type being chosen with the recording state. When an earlier play is waiting to be logged,
	 * the pending start and stop tasks are cancelled and the start task is scheduled ten seconds
	 * out, so a quick switch produces one delayed event.
	 */
	@Override
	public void logPlayStart(ActionEvent trigger, ContentItem2 item, int recordingState) {
		synchronized (logLock)
		{
			new StringBuilder().append("IViewHandler.logPlayStart item: ").append((Object) item.getTitle()); 
			new StringBuilder().append("IViewHandler.logPlayStart item.uiid: ").append(item.getId()); 
			new StringBuilder().append("IViewHandler.logPlayStart logType: ").append(item.getServiceType(recordingState));
			
			currentPlay = new ScheduledEntry(trigger, item, recordingState, System.currentTimeMillis());		 
			ServiceType logType = item.getServiceType(recordingState);
			switch (logType)
			{
			case TSTV:
			case CUTV:{
				startTransaction(item, logType);
			        break;
			}
			default:
				break;
			}
			if (previousPlay!=null) 
			{
				if (logPlayStopFuture!=null) logPlayStopFuture.cancel(false);
				if (logPlayStartFuture!=null) logPlayStartFuture.cancel(false);
			    logPlayStartFuture = scheduler.schedule(logPlayStartTask, 10000, TimeUnit.MILLISECONDS);
			}	
		}
	}
	
	/**
	 * Stamps the play's end and closes the TSTV/CUTV transaction, judging the type at position 0.
	 * The pending start task is cancelled. Only plays lasting more than ten seconds become
	 * previousPlay and get a stop task ten seconds later; e.g. a play stopped after eight seconds
	 * is not logged.
	 */
	@Override
	public void logPlayStop(ActionEvent trigger, ContentItem2 item) {
		synchronized (logLock)
		{	
			try {
                new StringBuilder().append("IViewHandler.logPlayStop item: ").append((Object) item.getTitle());
                if (currentPlay!=null)
                {
                	currentPlay.endTime= new Date(System.currentTimeMillis());
                }	
                switch (item.getServiceType(0))
                {
                case TSTV:
                case CUTV:{
				     endTransaction();
				     break;
                }
                default:
                	break;
                }
				if (logPlayStartFuture!=null) logPlayStartFuture.cancel(false);
                if (currentPlay!=null&&HttpClient2.timeBetween(currentPlay.startTime,currentPlay.endTime,TimeUnit.SECONDS)>10)
                {
      			    previousPlay = currentPlay;
      			    logPlayStopFuture = scheduler.schedule(logPlayStopTask, 10000, TimeUnit.MILLISECONDS);
                }	
			} catch (Exception e) {	e.printStackTrace(); }
		}			
	}
	
	
	/**
	 * With transaction logging on, opens a server transaction for a timeshift or catch-up play and
	 * keeps its id. Item id and name fall back to a fixed placeholder when empty. Channel events
	 * are typed "Event" and also send their channel id. The region is the household's first
	 * community, so a household with communities is required. A reply that is not a number leaves
	 * transactionId at -1.
	 */
	private void startTransaction(ContentItem2 item, ServiceType type)
	{
		if (transactionLogging)
		{
			String location = Preferences.getConfigValue("iview.im_root_http",null);
			String handler="ClientTransaction";
			String request = getIMRootOperator(location, handler);
			request = request+"?ACTION=startTransaction";
			String itemId = item.getId();
			if (itemId==null||itemId.length()==0) itemId="UNKOWN";
			request = request + HttpClient2.urlParam("itemId",itemId);
			
			String itemType;
			if (item instanceof ChannelEvent)
				itemType="Event";
			else{
				itemType=item.getClass().getSimpleName();
			}
			request = request + HttpClient2.urlParam("itemType",itemType);
			String name = toLogItem(item);
			if (name==null||name.length()==0) name="UNKOWN";
			request = request + HttpClient2.urlParam("itemName",name);
			request = request + HttpClient2.urlParam("regionId",((Community) getHousehold().getCommunities().get(0)).getId());
			request = request + HttpClient2.urlParam("eventAction",type.name());
			request = request + HttpClient2.urlParam("logRepository","ClientTxLogRepository");
			request = request + HttpClient2.urlParam("CONTENT_READ_KEY",contentReadKey);	
			request = request + HttpClient2.urlParam("CONTENT_WRITE_KEY",contentWriteKey);	
			
			if (item instanceof ChannelEvent)
			{
			    ChannelEvent channelEvent = (ChannelEvent) item;
                request = request + HttpClient2.urlParam("channelId", channelEvent.getChannel().getId());	
			}	
            ImResponse response = imSendRequest(request, true, true);
            try {
                transactionId = Integer.parseInt(response.timestamp);
            } catch (NumberFormatException e) {
                transactionId = -1;
            }
		}	
	}
	
	
	/**
	 * Closes the open transaction; the id is reset to -1 before the request is sent, so a failed
	 * send is printed and the same id is never sent twice.
	 */
	private void endTransaction()
	{
		if (transactionLogging)
		{
			try 
			{
				//check if we were able to remember the id
				if (transactionId!=-1)
				{
		            String location =Preferences.getConfigValue("iview.im_root_http", null);
					String handler = "ClientTransaction"; 
			        String request = getIMRootOperator(location, handler);
			        request = request+"?ACTION=endTransaction";
					
			        request= request+HttpClient2.urlParam("transactionId", Integer.toString(transactionId)); 
			        request = request + HttpClient2.urlParam("logRepository","ClientTxLogRepository");
			        request = request+HttpClient2.urlParam("CONTENT_READ_KEY",contentReadKey);	
			        request = request+HttpClient2.urlParam("CONTENT_WRITE_KEY",contentWriteKey);	
			        transactionId=-1;
			        imSendRequest(request, true, false);
				}	
			} catch (Exception e) {e.printStackTrace();}
		}	
	}
	
	/**
	 * Sends an action ("AE") event for the uiid with four free data fields. params must hold at
	 * least four entries: with fewer, the indexing throws inside the try, the error is printed,
	 * and nothing is sent.
	 */
	@Override
	public synchronized void logAction(ActionEvent actionEvent, String uiid, String params[])
	{ 
		synchronized (logLock)
		{
			try {
				new StringBuilder().append("IViewHandler.logAction actionParams1: ").append(params[0]);
				new StringBuilder().append("IViewHandler.logAction actionParams2: ").append(params[1]);
				new StringBuilder().append("IViewHandler.logAction actionParams3: ").append(params[2]);
				new StringBuilder().append("IViewHandler.logAction actionParams4: ").append(params[3]);
				if (shouldLogAction(uiid))
				{
				    String log =buildLogEventPrefix();	
				    log= log+HttpClient2.urlParam("event","AE");
				    log= log+HttpClient2.urlParam("eventTrigger",actionEvent.trigger);
				    log= log+HttpClient2.urlParam("triggerType", actionEvent.type.name());
				    log= log+HttpClient2.urlParam("source",uiid);
				    log= log+HttpClient2.urlParam("eventStartTime",dateFormat.format(new Date()));
				    log= log+HttpClient2.urlParam("dataOne",params[0]);
				    log= log+HttpClient2.urlParam("dataTwo",params[1]);
				    log= log+HttpClient2.urlParam("dataThree",params[2]);
				    log= log+HttpClient2.urlParam("dataFour", params[3]);
				    logSender.send(log);
				}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}			
	}
	
	/**
	 * Decides whether an event is logged: no when event logging is off or no logging root is
	 * configured, yes when the uiid is on the always-log list or the server enabled logging for
	 * the device, and otherwise the client logging window decides.
	 */
	private boolean shouldLogAction(String uiid)  
	{
		if (logEventsEnabled)
		{
		    if (loggingRootUrl==null) 
		    {
		    	Log.w("TWINTV", "Notlogging IM Root Logging Url is not filled in");
		    	return false;
		    }
		    return alwaysLogActions.contains(uiid) ? true : (serverLoggingEnabled ? true : shouldClientLog());
		}	
		return false;
	}
	
	/**
	 * Loads the client logging window once and reports whether logging is on. A stored window
	 * resumes with the time since it was saved taken into account; otherwise the server supplies
	 * the seconds. The stored values are cleared after use, so they are read only once.
	 */
	final boolean shouldClientLog()
	{
		synchronized (shouldLogLock)
		{
			 
			//load the seconds
			if (loggingSeconds==0)
			{
				PersistentStorage store = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0];
				String sessionTime = store.get("logging","LAST_TIME_USED");
				if (sessionTime!=null)
				{
					// Stored values are epoch seconds; diff is the time the app was away, e.g.
					// saved 200 s ago gives diff 200.
					long lastTimeUsed = Long.parseLong(sessionTime);
					long currentTime= TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
					long diff = currentTime-lastTimeUsed;
					String storedPeriod = store.get("logging","SHOULD_LOG_PERIOD");
					if (storedPeriod!=null)
					{
						// The sanity test catches a negative window that would have run out:
						// period -600 with diff 700 gives +100, so the stored values are cleared
						// and the recursive call asks the server.
						long period = Long.parseLong(storedPeriod);
						//if one of the two is not both or none negative/positive
						if ( (period<0) != (period+diff<0) )  
						{
							//sanity test
						    loggingSeconds = 0;
						    store.set("logging", "LAST_TIME_USED", null);
						    store.set("logging", "SHOULD_LOG_PERIOD", null);
						    return shouldClientLog();
						}
						// A negative window counts up toward zero and a positive one down: -600
						// after 200 s gives -400 (no logging for 400 more seconds), and 900 after
						// 300 s gives 600.
						if (period<0) {   loggingSeconds = period+diff; }
						else {loggingSeconds = period-diff; }
					}	
					//set the values free again
					store.set("logging", "LAST_TIME_USED", null);
				    // When the time was stored but the period was not, loggingSeconds stays 0, so
				    // this call answers false and the next one asks the server.
				    store.set("logging", "SHOULD_LOG_PERIOD",null);
				} else {
					//server gives us the seconds
					String location = getLoggingUrl();
					// The server's reply text is the window in seconds, positive to log and
					// negative to stay silent.
					location = location+"?ACTION=shouldClientLog";
                    try {
    					
                        ImResponse response = imSendRequest(location, true, true);
                        loggingSeconds = Long.parseLong(response.timestamp);
                    }
                    catch (HandlerException error) 
    	            {
                    	error.printStackTrace();
                        // A failed request turns logging off for 600 seconds instead of retrying
                        // on every event.
                        loggingSeconds = -10*60; //if no response do not log for 10 minutes
    	            }
				}
				//timer to decrement the seconds
				if (countDownThread==null)
				{
				    // Started only when no countdown thread exists yet, so repeated loads never
				    // start a second one.
				    countDownThread = new Thread(new PollingTask(this));
				    countDownThread.start();
				}
			}
			return loggingSeconds>0;
		}		
	}
	
	/**
	 * Built once and cached: the http root template with the "/${handlerName}" segment removed,
	 * the logging module and the logging model root filled in.
	 */
	private String getLoggingUrl()
	{
		if (loggingUrl==null)
		{
		    loggingUrl =Preferences.getConfigValue("iview.im_root_http", null);
		    loggingUrl = loggingUrl.replace("/${handlerName}", "").replace("${moduleName}","LoggingModule").replace("${modelRootInstance}",loggingRootUrl);
		}	
		
		return loggingUrl;
	}
	
	/**
	 * Persists the remaining window together with the current epoch seconds, so shouldClientLog
	 * can resume it after a restart; a zero window is not saved.
	 */
	final void saveLoggingTimes()
	{	
		synchronized (shouldLogLock)
		{
			if (loggingSeconds!=0)
			{
				PersistentStorage store = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0];
				store.set("logging", "SHOULD_LOG_PERIOD", String.valueOf(loggingSeconds));
				store.set("logging", "LAST_TIME_USED", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
				new StringBuilder().append("IViewHandler.saveLoggingTimes: saving: ").append(String.valueOf(loggingSeconds));
			}
		}
	}
	
	/**
	 * Calls each given URL without session or re-login and reads its reply as seconds; the first
	 * negative value becomes the window and stops the loop. Positive values are ignored, and a
	 * failing URL is printed before the next one is tried. Nothing is sent until getLoggingUrl has
	 * built the logging URL.
	 */
	public void startLogging(List urls) 
	{   
		if (loggingUrl!=null)
		{
			for (String oneUrl:(List<String>)urls)
			{	
				try 
				{
					ImResponse response = imSendRequest(oneUrl, false, false);
				    long seconds = Long.parseLong(response.timestamp);
				    if (seconds<0)
				    {
				        loggingSeconds=seconds;
				        Log.e("TWINTV", "IViewHandler.startLogging: got a negative response stop logging for: "+seconds);
					    break;
				    }
				}catch (Exception e)
				{	
					e.printStackTrace();
				}	
			}
		} else {
			Log.w("TWINTV", "Notlogging IM Root Logging Url is not filled in");
		}
	}
	
	/**
	 * Builds the recording object locally only; nothing is sent until add is called.
	 */
	@Override
	public Recording createRecording(ChannelEvent event, int marginStart, int marginEnd)
	{
		return new Recording(event,marginStart,marginEnd);
	}
	
	/**
	 * Finds the cached recording of the given event by event id, under recordingsLock; null when
	 * none matches or the cache is not loaded.
	 */
	@Override
	public Recording getRecording(Event event)
	{
		Recording found=null;
		synchronized (recordingsLock)
	    {
	  	    for (int i=0;recordings!=null&& i<recordings.size();i++)
		        if (((Recording)recordings.get(i)).getEvent().getId().equals(event.getId()))
		     { 
		  	      found = ((Recording)recordings.get(i));
		  	      break;
		     }	
	    }
		return found;
	}
	
    /**
     * Creates the recording on the server from the event's details, then adds it to the cache
     * under the id the server returns. The request fields mirror those that parseRecordings reads
     * back, so a listed recording carries the same details.
     */
    @Override
    public void add(Recording recording)
    {     
    	 if (recording == null) 
    	 {
             Log.e("TWINTV", "The Recording to add is NULL!"); 
         } else {
             String location =Preferences.getConfigValue("iview.im_root_http", null);
			 String request = getIMRootOperator(location, "Recording");
			 ChannelEvent event = recording.getEvent();
		     request = request+"?ACTION=createRecording";
		     // The channel is identified by the target id of its uri, the same id parseRecordings
		     // compares against.
		     request =  request+HttpClient2.urlParam("channelId", new ContentReference(event.getChannel().getUri()).getTarget().getId());
			 request =  request+HttpClient2.urlParam("eventId", event.getId());
			 String title = event.getTitle().trim();
			 request = request+HttpClient2.urlParam("title", title);		
		     String longDescription = event.getLongDescription();
		     longDescription = (longDescription!=null) ? longDescription.trim() : longDescription;		     
		     request = request+HttpClient2.urlParam("longDescription", longDescription); 
		     String genre = event.getGenre();
		     request = request+HttpClient2.urlParam("genre", genre);
		     // Times use android Time's strftime pattern, matching the "MM/dd/yyyy HH:mm:ss"
		     // format parseRecordings reads back.
		     String start = event.getStartTime().format("%m/%d/%Y %H:%M:%S");
		     request = request+HttpClient2.urlParam("start", start);
		     String end = event.getEndTime().format("%m/%d/%Y %H:%M:%S");
		     request = request+HttpClient2.urlParam("end", end);
		     String duration =  ""+event.getDuration();
		     request = request+HttpClient2.urlParam("duration", duration);
		     String actors = event.getActors();
		     String directors = event.getDirectors();
		     String rating;
		     actors =  (actors!=null) ? actors.trim() : actors;
		     directors =  (directors!=null) ? directors.trim() : directors;
		     // Year and country come from production info only when it has at least two comma
		     // parts: "1999, France" gives year "1999" and country "France", while a single part
		     // leaves both empty.
		     String year = (event.getProductionInfo()!=null&&event.getProductionInfo().split(",").length>1) ? event.getProductionInfo().split(",")[0].trim() : "";
		     String country = (event.getProductionInfo()!=null&&event.getProductionInfo().split(",").length>1) ? event.getProductionInfo().split(",")[1].trim() : "";		     		     
		     request =  request+HttpClient2.urlParam("year", year);
		     request =  request+HttpClient2.urlParam("countryOfOrigin", country);
		     request =  request+HttpClient2.urlParam("actors", actors);
		     request =  request+HttpClient2.urlParam("directors", directors);
		     String eventImage = event.getImage(0,-1,-1).url;
		     // Only the last path segment of the image URL is sent, e.g. ".../img/abc.jpg" becomes
		     // "abc.jpg".
		     eventImage = (eventImage!=null) ? eventImage.substring(eventImage.lastIndexOf("/")+1).trim() : eventImage;
		     request = request+HttpClient2.urlParam("eventImage", eventImage);
			 // Flags are sent as the fixed texts that parseRecordings turns back into flags:
			 // "1"/"0", "720p"/"SD", "16:9"/"4:3" and "Dolby"/"Stereo".
			 String audioLanguages = event.hasAudioTracks() ?  "1" : "0";
			 request = request+HttpClient2.urlParam("audioLanguages", audioLanguages);
			 String subtitleLanguages = event.hasSubtitles() ?  "1" : "0";
			 request = request+HttpClient2.urlParam("subtitleLanguages", subtitleLanguages);
			 String resolution = event.isHd() ? "720p" : "SD";
			 request =  request+HttpClient2.urlParam("resolution", resolution);
			 String screenFormat= event.isWidescreen() ? "16:9" : "4:3";
			 request =  request+HttpClient2.urlParam("screenFormat", screenFormat);
			 String audioType =  event.hasDolby() ? "Dolby" : "Stereo";
			 request =  request+HttpClient2.urlParam("audioType", audioType);
			 rating = ""+event.getAgeRating();
			 request =  request+HttpClient2.urlParam("rating", rating);
			 request = request+"&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
    	     // The reply's STRING text is the new recording id; the synced send also updates the
    	     // server time offset.
    	     String recordingId = sendSyncedRequest(request);
             if (recordingId!=null) 
   	         {	
        	     synchronized (recordingsLock) 
        	     {	
        		    //add to the local list; a programme recorded again gets the id of its recording, listed once
        		    recording.setId(recordingId);	
        		    // The contains check stops the same recording from being listed twice in the
        		    // cache.
        		    if (!recordings.contains(recording))
  				        recordings.add(recording);
  				    // Sorting, rescheduling the change timer and the quota refresh all happen
  				    // under recordingsLock, so no other recording task sees the list half updated.
  				    Collections.sort(recordings, recordingOrder);
  				    updateRecordingChangeTimeout();
  				    updateRecordingQuota();
  				    NotificationCenter.getInstance().post(new ContentNotification(new ContentReference ("zw:recordings")));
        	      }    
   		    }	
    	}	   	
    }
     

     public void update(Recording recording)
     {
		 if (recording == null) 
    	 {
             Log.e("TWINTV", "The Recording to update is NULL!"); 
         }
     }
		
	/**
	 * Schedules the next recording state change, in seconds of server-corrected time. The first
	 * recording in sort order sets the default: its end plus end margin when in progress, else its
	 * start minus start margin. The first in-progress recording in the list then lowers it if it
	 * ends earlier. With an empty list, or a completed first entry, nothing is scheduled.
	 */
	final void updateRecordingChangeTimeout()
	{
		synchronized (recordingsLock)
	    {
		    long nextUpdate;
		    long current = (System.currentTimeMillis()+serverTimeOffset)/1000;
		    if ((recordings.size()>0)&&((Recording)recordings.get(0)).getState()!=ItemDisplayKind.COMPLETED)
		     {
	        	 // E.g. now 1000 and a planned first recording starting at 1300 with a 60 s start
	        	 // margin give 1240, so the task runs in 240 seconds.
	        	 if (((Recording)recordings.get(0)).getState()==ItemDisplayKind.IN_PROGRESS) 
	        	 {
	        	     nextUpdate = ((Recording)recordings.get(0)).getEvent().getEnd()+((Recording)recordings.get(0)).getMarginEnd() ;
	        	 }else {
	        	     nextUpdate = ((Recording)recordings.get(0)).getEvent().getStart()-((Recording)recordings.get(0)).getMarginStart();
	        	 }
		         // The break runs for the first in-progress recording whatever the comparison
		         // gives, so only that one is checked.
		         for (int r=0;r<recordings.size(); r++)
		         {    
		        	 if (((Recording)recordings.get(r)).getState()==ItemDisplayKind.IN_PROGRESS) 
		        	 { 	        
		        	     if (((Recording)recordings.get(r)).getEvent().getEnd()+((Recording)recordings.get(r)).getMarginEnd()<nextUpdate)
		        	     nextUpdate = ((Recording)recordings.get(r)).getEvent().getEnd()+((Recording)recordings.get(r)).getMarginEnd() ;	 
		        	     break;
		        	 } 
		         }
		     } else  //all recordings in the database is finished or empty
		     {
   	 		     nextUpdate = current;
		     }	
		     if (recordingChangeFuture!=null) recordingChangeFuture.cancel(false);
		     // The old timer is always cancelled; a new one is scheduled only when the change is
		     // not due at this very second.
		     if (current!=nextUpdate)
		     {
		    	Log.i("TWINTV","IViewHandler.updateRecordingChangeTimeout: next update in seconds: "+(nextUpdate-current));
			    recordingChangeFuture = scheduler.schedule(recordingChangeTask, (nextUpdate-current), TimeUnit.SECONDS);
		     }
	    }
	}
	
	/**
	 * Reads the available and the used quota, then posts the free percentage when it changed: 500
	 * available and 120 used give (380 * 100) / 500 = 76 with integer division. A zero available
	 * quota posts nothing. Any failure sets -1 and posts it every time.
	 */
	final void updateRecordingQuota()
	{
		try {
		    String location =Preferences.getConfigValue("iview.im_root_http", null);
			String root = getIMRootOperator(location, "Recording");
	    	String request=root+"?ACTION=getAvailableQuota&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
	    	int availableQuota = Integer.parseInt(sendSyncedRequest(request));
	    	request=root+"?ACTION=getQuotaOfRecordings&state=All";   		  
			request = request+"&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
			int utilisedQuota = Integer.parseInt(sendSyncedRequest(request));
	    	if (availableQuota!=0)
	    	{	    
	    	    int freePercent =  ((availableQuota-utilisedQuota)*100)/availableQuota;
		    	if (freeDiskSpace!=freePercent)
		    	{	
	    	        //only notify if value changed	
		    		freeDiskSpace = freePercent;	
		    	    NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_QUOTA_CHANGED,new Pair(NotificationItemKey.item, Integer.valueOf(freeDiskSpace))));	
		    	}	
	    	}	
		} catch (Exception e) {
			e.printStackTrace();
			freeDiskSpace=-1;
			NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_QUOTA_CHANGED,new Pair(NotificationItemKey.item, Integer.valueOf(freeDiskSpace))));
		}
	}
	
	/**
	 * Deletes the recording on the server first, then drops the first cached entry with the same
	 * id, posts the list change, and refreshes the quota; a null recording is only logged.
	 */
	@Override
	public void remove(Recording item)
	{
		boolean found = false;
		 if (item == null) 
    	 {
             Log.e("TWINTV", "The Recording to remove is NULL!"); 
         } else {
        	 String location =Preferences.getConfigValue("iview.im_root_http", null);
			    String request = getIMRootOperator(location, "Recording");
			    String recordingId = (String) item.getId();
		    	request=request+"?ACTION=deleteRecording"+HttpClient2.urlParam("recordingId",recordingId);
				request = request+ "&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
		    	sendSyncedRequest(request);
		    	if (recordings!=null)
				    for (int r=0; (r<recordings.size() && !found);r++)
				    {
					    found = ((ContentItem2)recordings.get(r)).getId().equals(item.getId()); 
				        if (found)
				        { 
				        	  synchronized (recordingsLock) 
		            	      { 
				  		              recordings.remove(r);
				  				      NotificationCenter.getInstance().post(new ContentNotification(new ContentReference ("zw:recordings"))); 
				  				      updateRecordingQuota();
		        	          }		
				        }	
				    }	
         }
	}
	
	/**
	 * Sends with session and re-login, and uses the reply's serverTime attribute to set
	 * serverTimeOffset: server 1000000 against device 999500 gives 1000 + 1000000 - 999500 = 1500
	 * ms. An unreadable server time resets the offset to 0. Returns the reply's STRING text.
	 */
	private String sendSyncedRequest(String request)  
	{
    	 String serverTimeStamp = "";
     	 try
         {
        	ImResponse restResponse = imSendRequest(request, true, true);
        	serverTimeOffset = 0;
            try { 
            	serverTimeOffset = 1000+Long.parseLong(restResponse.message)-System.currentTimeMillis();
            } catch (Exception e) { serverTimeOffset=0; }	
        	serverTimeStamp = restResponse.timestamp;	
         } catch (HandlerException error) {
        	// Server errors reach the caller; other exceptions are printed, and the initial empty
        	// value is returned.
        	throw error; 
         } catch (Exception error) {
        	error.printStackTrace();
         }
         return serverTimeStamp;
	}
	
	/**
	 * Lists the recordings from the server and turns each item into a Recording bound to a known
	 * channel. Items lacking event id, start, title, end or asset id, or whose channel id matches
	 * no known channel, are skipped. Any exception ends the loop, and the recordings parsed so far
	 * are kept. The result is sorted by recordingOrder.
	 */
	private List parseRecordings(String location)  
	{
		List recordings = new ArrayList();
		// Start and end times are parsed in the device's default time zone; the second format
		// names the day used in event links.
		SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
         
     	 try
         {
        	ImResponse response = imSendRequest(location, true, true);
        	serverTimeOffset = 0;
            try { 
            	serverTimeOffset = 1000+Long.parseLong(response.message)-System.currentTimeMillis();
            } catch (Exception e) { serverTimeOffset=0; }
            for (int r = 0; r < response.items.size(); r++) 
        	{
                ImProperties property = (ImProperties) response.items.get(r);
            	String recordingId = property.attributes.getProperty("id");
            	String title = property.attributes.getProperty("title");
            	String description = property.attributes.getProperty("longDescription");
            	String genre = property.attributes.getProperty("genre");
            	String startOn = property.attributes.getProperty("start");
            	String endOn = property.attributes.getProperty("end");
            	String years = property.attributes.getProperty("year");
            	String countries = property.attributes.getProperty("countryOfOrigin");
            	String actors = property.attributes.getProperty("actors");
            	String eventImage = property.attributes.getProperty("eventImage");
            	String directors = property.attributes.getProperty("directors");
            	String audioType = property.attributes.getProperty("audioType");
            	String resolution = property.attributes.getProperty("resolution");
            	String screenFormat = property.attributes.getProperty("screenFormat");
            	String audioLanguages = property.attributes.getProperty("audioLanguages");
            	String subtitleLanguages = property.attributes.getProperty("subtitleLanguages");
            	String eventId = property.attributes.getProperty("eventId");
            	String assetId = property.attributes.getProperty("assetId");
            	String channelId = property.attributes.getProperty("channelId");
            	String rating = property.attributes.getProperty("rating");
            	String authoringBodies = property.attributes.getProperty("seriesInfo");	
            	String state = property.attributes.getProperty("recordingState");
            
            	boolean dolby =  "Dolby".equals(audioType) ? true : false;
            	int audio = 0;
            	if (audioLanguages!=null&&audioLanguages.length()>0) audio= Integer.parseInt(audioLanguages);
            	boolean hd = "720p".equals(resolution) ? true : false;
            	boolean wideScreen = "16:9".equals(screenFormat) ? true : false;
            	int subs =0;
            	if (subtitleLanguages!=null&&subtitleLanguages.length()>0) subs = Integer.parseInt(subtitleLanguages);
            	// Rebuilds the event flag bits from the text fields: subtitle count shifted by 10,
            	// widescreen bit 8, HD bit 5, Dolby bit 3, and twice the audio count. E.g. HD,
            	// Dolby and one audio track give 32 + 8 + 2 = 42.
            	int flags=0;
            	//reproduce the flags for now
            	flags+= 0 << 12;
            	flags+= 0 << 11;
            	flags+= subs << 10;
            	flags+= wideScreen ? 1 << 8 :0;
            	flags+= 0 << 6;
            	flags+= 0 << 5;
            	flags+= hd ? 1 << 5 :0;
            	flags+= 0 << 4;
            	flags+= dolby ? 1 << 3 :0;
            	flags+= 0 << 2;
            	flags+= audio * 2;
            	flags+= 0;
            	Event event=null;
                if (eventId!=null&&startOn!=null&&title!=null&&endOn!=null&&assetId!=null) 
                {
                	// Times become epoch seconds, the unit Event and the recording state logic
                	// work with.
                	long start = form.parse(startOn).getTime();
                	event = new Event(eventId, title, (int)(start/1000), (int)((form.parse(endOn)).getTime()/1000), genre, rating!=null ? Integer.parseInt(rating) : 0, flags, assetId, null);
                    // Production info is rebuilt as "year, country": a year of "0" is left out, so
                    // "0" with "France" gives "France", and no country gives just the year.
                    event.setDetails(actors, directors,description, (years!=null&&!years.equals("0") ? years+(countries!=null&&countries.length()>0 ? ", "+countries : "") : (countries!=null&&countries.length()>0 ? countries : "")));
                    // The link is the start day as yyyyMMdd followed by the event id, the same
                    // form findByKeyword builds for guide events.
                    event.setLink(buildEventId(format.format(new Date(start))+eventId,null));
                }
                //find the corresponding channel
                if (event!=null&&channelId!=null&&channelId.length()>0)
                {
                	// The channel comes from the first handler registered for zw:channels, matched
                	// by the target id of each channel's uri.
                	ContentReference item = new  ContentReference ("zw:channels");
                	List items = HandlerRegistry.getInstance().getContentHandlers(item)[0].getItems(item);
                    Channel requestedChannel = null;
                    Channel channel;
                    for (int i=0; i<items.size()&& requestedChannel==null; i++)
                    {
                    	if (items.get(i) instanceof Channel)
                    	{
                    		channel = (Channel)items.get(i);
                    	} else {
                    		continue;
                    	}	
                        String ref = new ContentReference(channel.getUri()).getTarget().getId();
                        if (ref.equals(channelId)) requestedChannel = channel;
                    }
                    if (requestedChannel!=null)
                    { 
                    	// "Progress" marks a running recording here, and an unknown or missing
                    	// state counts as completed.
                    	int recordingState = ItemDisplayKind.COMPLETED; 
                    	if ("Planned".equalsIgnoreCase(state)) recordingState = ItemDisplayKind.PLANNED;
        				else if ("Progress".equalsIgnoreCase(state)) recordingState = ItemDisplayKind.IN_PROGRESS;
        				else if ("Completed".equalsIgnoreCase(state)) recordingState = ItemDisplayKind.COMPLETED;	
        				//only when the channels have changed, and only Planned and Progress need to be corrected
    				    if (channelsChanged&&(recordingState==ItemDisplayKind.PLANNED||recordingState==ItemDisplayKind.IN_PROGRESS))
                        {
   					        // After a channel change, the guide is asked for the same event, and
   					        // its start or end time replaces the recording's when it moved.
   					        ContentReference ref = new  ContentReference ("zw:channels/"+new ContentReference(requestedChannel.getUri()).getTarget().getId()+"/events/"+eventId);
   					        List subs2 = HandlerRegistry.getInstance().getContentHandlers(ref)[0].getItems(ref);
   					        if (subs2!=null&&subs2.size()==1&& 
   					        ( ((Event)subs2.get(0)).getStart()!=event.getStart()||((Event)subs2.get(0)).getEnd()!=event.getEnd() ) )
   					        {
   					          //we found updated info use newInfo
   					          event = (Event) subs2.get(0);
   					        }
                        }	
                        ChannelEvent channelEvent = new ChannelEvent(event, requestedChannel, 0L);
                    	Recording recording = new Recording(channelEvent);
                        recording.setId(recordingId);
                    	recording.setState(recordingState);                	
                        recordings.add(recording);		
                    }			
                }
        	}
         } catch (Exception e) { e.printStackTrace(); }
		 // Sorted in every case, also after a failed fetch, so callers always get recordingOrder.
		 Collections.sort(recordings, recordingOrder);
         return recordings;
	}
	
	@Override
	public int getFreeDiskSpace() 
	{
		return freeDiskSpace;
	}
	
	/**
	 * Decides whether the household may use an item: channels, assets, apps, features, channel
	 * events and products each have their own rule, and a null or unsupported item gets noLicense.
	 * Licence checks go through the licence manager by item type. The channel, asset, app and
	 * channel-event paths read the household, so a logged-in household is required.
	 */
	@Override
	public EntitlementResult isEntitled(Object item) 
	{
        EntitlementResult result;
		if (item==null) 
		{
			Log.e("TWINTV", "IViewHandler.isEntitled: item == null returning noLicense"); 
			return EntitlementResult.noLicense; 
		} else if (item instanceof Channel)  {
			Channel channel = (Channel)item;
			if (channel.needsLicense())
			{
				result = entitlementChecker.resolveLicense(item, ItemType.Channel);
				// Geo-blocking is checked only after a licence grant and only for households that
				// do not have it disabled.
				if ((result==EntitlementResult.ok)&&!getHousehold().isGeoBlockingDisabled())
                {
					// Here the household does not have geo-blocking disabled, so canShow starts
					// false exactly when geo-blocking is enabled in the config.
					boolean canShow = geoBlockingEnabled&&!getHousehold().isGeoBlockingDisabled() ? false : true;
					if (!canShow)
					{		
	                  // A targeted catalog takes its geo rule from the item it refers to, so that
	                  // item's id is used.
	                  String channelUiid = channel.getId();
                    //target lists get geoblocking from their reference channel
                   if ("TargetedItemsCatalog".equals(channel.getType())) channelUiid=channel.findTargetedItem().getId();
	                  List lists = new ArrayList();
	                  // Collects the catalogs of every current-location community; the channel may
	                  // be shown when one of them has the channel's id or lists the channel.
	                  for (Community community:(List<Community>)getCommunities())
	                  {
	                     List communityLists = community.getCatalogs();
	                     if (communityLists!=null)
	                     for (Catalog list:(List<Catalog>)communityLists )
	                     {
	                        lists.add(list);
	                     }
	                  }  
	                  for (Catalog list:(List<Catalog>)lists)
	                  {
	   	                if (channelUiid.equals((list).getId()))
	   	                {
	   	    	            canShow = true;
	        	       } else {
	        	    	 for (ContentItem2 channelItem:(List<ContentItem2>)list.getItems())
	        	    	 {
 	        		       if (channelItem!=null&&channelUiid.equals(channelItem.getId())) canShow = true;
	        	      }
	        	      }	
	                  }
	                  if (!canShow) result = EntitlementResult.geoBlocked;
					}	
				}	
			} else {
				 result = EntitlementResult.ok;
			}	
		} else if (item instanceof Asset) {
			Asset asset = (Asset)item;
			// Assets that need a licence are checked against it first and then against the
			// community rules of their contract.
			if (asset.isLicenseRequired())
			{
				result = entitlementChecker.resolveLicense(item, ItemType.Asset);
				if ((result==EntitlementResult.ok)&&!getHousehold().isGeoBlockingDisabled())
				{    
					result = checkGeoBlocking(asset.getContract());			
			    }	
			} else {
			    result = EntitlementResult.ok;
			}
		} else if (item instanceof ContentItem3) {
			// Locked apps need a licence; a granted licence stays ok, with no geo rule applied.
			if (((ContentItem3)item).isLocked())
			{
				result = entitlementChecker.resolveLicense(item, ItemType.App);
				if ((result==EntitlementResult.ok)&&!getHousehold().isGeoBlockingDisabled())
				{    
					result = EntitlementResult.ok;
				}	
			} else {
				result = EntitlementResult.ok;
			}		
		} else if (item instanceof Feature) {
			// Feature.none is always allowed; a configured valid-feature list is checked by exact
			// enum name, and any feature not on it gets noLicense.
			if (Feature.none != ((Feature)item))
			{
			    if (validFeatures!=null)
			    {
			    	Feature requested = (Feature)item;
			    	for (String feature:validFeatures)
			    	{
			    		if (requested.name().equals(feature))
			    		{
			    			return EntitlementResult.ok; 
			    		}	
			    	}
			    	return EntitlementResult.noLicense; 
			    }else{  
					    // Without that list, the feature's bundle from the session decides: a
					    // disabled bundle or one without a product gets noLicense, and otherwise
					    // the bundle's licence is checked.
					    Bundle2 bundle = null;
					    for (Iterator it = Session.getInstance().getFeatures().iterator(); it.hasNext();)
					    {
					    	Bundle2 one = (Bundle2) it.next();
					    	if (item.equals(one.getFeature()))
					    	{
					    		bundle = one;
					    		break;
					    	}
					    }	
					    if (!bundle.isEnabled()) 
					    { 
	                        result = EntitlementResult.noLicense; 
	                    }
					    else
					    {
						    if (bundle.getProduct()==null) 
						    {
						    	result = EntitlementResult.noLicense; 
						    	return result;
						    }
						    result = entitlementChecker.resolveLicense(bundle, ItemType.Feature);
					    }
					}
			}	else result=EntitlementResult.ok;
		} else if (item instanceof ChannelEvent) {
			 // Channel events are checked per product only for households without geo-blocking
			 // disabled; a household with it disabled gets ok directly.
			 if (getHousehold().isGeoBlockingDisabled())
			 {
				 result = EntitlementResult.ok;
			 } else {
				ChannelEvent channelEvent = (ChannelEvent) item;	    
			 	Channel channel = channelEvent.getChannel();
                List events =channel.getEvents();
                Set products = new HashSet();
                if (events!=null) 
                 for (Event event:(List<Event>)events)
                 {
                     if (event != null)
                     {
                	   // Collects the products of the channel's events that are on air at the
                	   // event's play time, in seconds; e.g. play time 5000 matches an event from
                	   // 4800 to 6000.
                	   int currentTime = (int) (channelEvent.getPlayTime()/1000);
                	   if ((event.getStart() <= currentTime) && (currentTime < event.getEnd())) 
                	       products.addAll(channel.getProducts(event));
                     }     
                 }
                // One product with a licence is enough, the loop stops at the first ok; no
                // products at all gives ok.
                if (products.size() != 0)
                {	    
            	   result = EntitlementResult.noLicense;	     	    
                   for (Product product: (Set<Product>)products)
                   {
                	    result = entitlementChecker.resolveLicense(product, ItemType.Product);
                	    if (result == EntitlementResult.ok) break;
                   }
                } else {	
                    result = EntitlementResult.ok;
                }	
             }	 
		} else if (item instanceof Product) {
			// Free products are allowed without asking the licence manager.
			if (((Product)item).getKind()==ProductKind.free)
			{
				result = EntitlementResult.ok;
			} else {
			    result = entitlementChecker.resolveLicense(item, ItemType.Product);
			}	
		} else {
            new IllegalArgumentException("The following class is not supported in LicensingInterface.isEntitled: "+item.getClass()+" --> returning noLicense").printStackTrace();
            result = EntitlementResult.noLicense;
		}
		return result;
	}
	
	/**
	 * With playback sessions enabled, opens a session over the HTTPS root and schedules its
	 * keep-alive from the reply: the first item's id becomes the session id, and its timeOut gives
	 * the minutes. A timeOut of 5 schedules the keep-alive after 290000 ms.
	 */
	@Override
	public void startPlayback(ContentItem2 item)
	{
		if (playbackSessionsEnabled)
		{
			
			String location =Preferences.getConfigValue("iview.im_root_https", null);
		    String request = getIMRootOperator(location, "PlaybackSession");
		    
			request = request + "?ACTION=startPlaybackSession&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
			ImResponse response = imSendRequest(request, true, true);
		    playbackSessionId = ((ImProperties)response.items.get(0)).attributes.getProperty("id");
			playbackTimeoutMinutes = Integer.valueOf(((ImProperties)response.items.get(0)).attributes.getProperty("timeOut"));
			if (keepAliveFuture!= null) keepAliveFuture.cancel(false);
			keepAliveFuture = scheduler.schedule(keepAliveTask, playbackTimeoutMinutes*60*1000L-sessionRefreshMarginMs, TimeUnit.MILLISECONDS);	
		}	
    }
	
	/**
	 * Closes the open session and cancels its keep-alive; with no open session or sessions
	 * disabled, nothing is sent.
	 */
	@Override
	public void stopPlayback(ContentItem2 item)
	{
		if (playbackSessionsEnabled && playbackSessionId!=null )
		{
			if (keepAliveFuture!= null) keepAliveFuture.cancel(false);
			//stop the session
			String location =Preferences.getConfigValue("iview.im_root_https", null);
		    String request = getIMRootOperator(location, "PlaybackSession");
			request = request + "?ACTION=stopPlaybackSession"+HttpClient2.urlParam("sessionId",playbackSessionId)+"&CONTENT_WRITE_KEY="+contentWriteKey;
			imSendRequest(request, true, true);
			// Clearing the id also makes a keep-alive that still runs send nothing.
			playbackSessionId = null;
		}
	}
	
	/**
	 * Applies a contract's community rules in a fixed order: a current-location community on the
	 * excluded list gives geoBlocked; a household community on it gives noLicense; a
	 * current-location or household community on the allowed list gives ok. A contract with an
	 * allowed list and no match gives geoBlocked, and anything else is ok. E.g. allowed {A},
	 * location {B} and household {A} give ok, while household {C} gives geoBlocked.
	 */
	private EntitlementResult checkGeoBlocking(Contract contract)
	{
		if (contract!=null&&geoBlockingEnabled)
		{
			for (Community community:(List<Community>)getCommunities())
			{
				for (Community excluded:(List<Community>)contract.getExcludedCommunities())
	 	  	    {
	 	  	        if (community.getId().equals(excluded.getId())) return EntitlementResult.geoBlocked;
	 	  	    }
			}
			for (Community community:(List<Community>)getHouseholdCommunities())
			{
				for (Community excluded:(List<Community>)contract.getExcludedCommunities())
	 	  	    {
	 	  	        if (community.getId().equals(excluded.getId())) return EntitlementResult.noLicense; 
	 	  	    }
			}
			for (Community community:(List<Community>)getCommunities())
			{			
	 	  	    for (Community allowed:(List<Community>)contract.getAllowedCommunities())
	 	  	    {
	 	  	        if (community.getId().equals(allowed.getId())) return EntitlementResult.ok;
	 	  	    }	
			}		
			for (Community community:(List<Community>)getHouseholdCommunities())
			{		
	 	  	    for (Community allowed:(List<Community>)contract.getAllowedCommunities())
	 	  	    {
	 	  	 	   if (community.getId().equals(allowed.getId())) return EntitlementResult.ok;
	 	  	    }
			}
            if (contract.getAllowedCommunities().size()>0) return EntitlementResult.geoBlocked; //has allowed communities -> apply blacklist	      
            if (contract.getExcludedCommunities().size()>0) return EntitlementResult.ok; //has black listed communities -> never blacklist a whole operator	
            return EntitlementResult.ok;
		}
		return EntitlementResult.ok;
	}
	
	public String getIpAddress()
	{
		// Falls back to a fixed literal address until fetchCommunities has stored the client's.
		return clientIpAddress==null ? "192.168.1.1" : clientIpAddress;
	}
	
    @Override
    public Household getHousehold()
    {
    	return household;
    }
    
	/**
	 * Silent login from stored settings: needs a stored name and password, or a household id and
	 * token whose expiry (epoch seconds, 0 when missing) is still ahead. The device is
	 * authenticated only after the household is. Returns null when nothing usable is stored.
	 */
	@Override
	public Household login()
	{
		String userName = Preferences.getValue("iView.userName",null);
		String password = Preferences.getValue("iView.password",null);
		String householdId = Preferences.getValue("iView.householdId",null);
		String token = Preferences.getValue("iView.householdToken",null);
		String es = Preferences.getValue("iView.householdTokenExpiry",null);
		int expiry = es==null ? 0 : Integer.parseInt(es);
		int now = (int) (System.currentTimeMillis()/1000);
		if ((userName!=null&&password!=null)||(householdId!=null&&token!=null&&expiry>now))
		{	
		    Household household = authenticateHousehold(userName, password, householdId,token);
		    if (household!=null) authenticateDevice();   
		    return household;
		}	
        return null;
	}
	
	/**
	 * Interactive login: authenticates the household, then the device. A device that is not
	 * registered yet is registered, and the server's logging flag is read from the reply; any
	 * other device error is thrown again. A returned token is stored for later silent logins,
	 * otherwise the name and password are kept.
	 */
	@Override
	public Household login(String name, String password) throws HandlerException
	{
		Household household = authenticateHousehold(name, password,null,null);
		try {
		    authenticateDevice();
		}catch (HandlerException error) {
			error.printStackTrace();
			switch (error.getErrorCode())
   		    {   
   		    case OperatorModuleException_DeviceNotRegistered:
   		    {
            String location =Preferences.getConfigValue("iview.im_root_http", null);
		    String request = getIMRootOperator(location, "Device");
   		    String deviceId = TwinTVVideoView.getUniqueIdentifier( AppHelper.getActivity());
   		    request+="?ACTION=registerDevice&deviceUdid="+deviceId+"&type=AndroidMobile";
			request= request+HttpClient2.urlParam("osVersion",Build.VERSION.RELEASE);
			request+="&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
	        ImResponse response = imSendRequest(request, true, false);    
   		    parseLogging((ImProperties)response.items.get(0));//find out if logging is enabled or disabled	
   		    break;
   		    }    
   		    default : throw error;
   		    }        
		}
		// Token login is preferred: a household that carries a token stores its id, token and
		// expiry instead of the password.
		if (household!=null&&household.getToken()!=null)
		{
			//use the tokens
		    Preferences.setValue("iView.householdId", household.getId());
			Preferences.setValue("iView.householdToken", household.getToken());
			Preferences.setValue("iView.householdTokenExpiry", ""+household.getTokenExpiry());
		}	else {	
		    //store the last implicit username/password
			Preferences.setValue("iView.userName", name);
	        Preferences.setValue("iView.password", password);
		}
		return household;
	}
	
	/**
	 * Pairing login: registers the device with the code and asks for the household and its
	 * communities in the same reply; the household is read from the "household" relationship of
	 * the first item. Server errors are printed and null is returned. Credentials are stored as in
	 * the password login.
	 */
	@Override
	public Household login(String pairingCode)
	{
		Household household = null;
		try
		{
		    String deviceId = TwinTVVideoView.getUniqueIdentifier( AppHelper.getActivity());
		    String location =Preferences.getConfigValue("iview.im_root_http", null);
			String request = getIMRootOperator(location, "Device");
	   		request+="?ACTION=registerDevice&deviceUdid="+deviceId+"&type=AndroidMobile";
			request= request+HttpClient2.urlParam("pairingCode",pairingCode);
			request= request+HttpClient2.urlParam("osVersion",Build.VERSION.RELEASE);
			request+="&includeHousehold=true&includeHouseholdCommunities=true";				
			request+="&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
			// Sent without a session and without a re-login attempt, since the device has no
			// session before pairing.
			ImResponse response =imSendRequest(request, false, false);
			List households = (List)((ImProperties)response.items.get(0)).extras.get("household");
           	household =parseHousehold((ImProperties)households.get(0));
		}	catch (HandlerException error)
           {
        	    error.printStackTrace();
   	       }	
		if (household!=null&&household.getToken()!=null)
		{	
			//use the tokens
			Preferences.setValue("iView.householdId", household.getId());
			Preferences.setValue("iView.householdToken", household.getToken());
		    Preferences.setValue("iView.householdTokenExpiry", ""+household.getTokenExpiry());
		}	else if (household!=null) {
		    //store the last implicit username/password
			Preferences.setValue("iView.userName", household.getUserName());
	        Preferences.setValue("iView.password", household.getPassword());
		}	
  	    return household;
	}
	
	/**
	 * Ends the server session on a best-effort basis, ignoring any error, then cancels the auth
	 * refresh, keep-alive and cache refresh; stored credentials are kept, and resetAccount is what
	 * clears them.
	 */
	@Override
	public void logout()
	{
		try
		{
		   //stop the session
		   String location =Preferences.getConfigValue("iview.im_root_http", null);
		   String request = getIMRootOperator(location, "Operator");		  
		   request = request + "?ACTION=logout&CONTENT_READ_KEY="+contentReadKey;
		   imSendRequest(request, true, false);
		} catch (Exception e) {}
		if (authFuture!=null) authFuture.cancel(false);
		if (keepAliveFuture!=null) keepAliveFuture.cancel(false);
		if (refreshTask!=null)	refreshTask.cancel(false);
	}
	
	/**
	 * In pairing-code mode the device is first unregistered on the server; in every mode the five
	 * stored login settings are then cleared, so the next silent login finds nothing.
	 */
	@Override
	public void resetAccount() 
	{
		if (Session.getInstance().getConfig().getLoginMode()==LoginMode.pairingCode)
		{
		    try {
		        String deviceUid = TwinTVVideoView.getUniqueIdentifier( AppHelper.getActivity());
		        String location =Preferences.getConfigValue("iview.im_root_http", null);
			    String request = getIMRootOperator(location, "Device");
		        request+="?ACTION=unregisterDevice&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
	            imSendRequest(request, true, false);
		    } catch (HandlerException e) {e.printStackTrace();}
		}
		Preferences.setValue("iView.userName", null); 
		Preferences.setValue("iView.password", null); 
		Preferences.setValue("iView.householdId", null); 
		Preferences.setValue("iView.householdToken", null); 
		Preferences.setValue("iView.householdTokenExpiry", null); 
	}

	/**
	 * Sends a new master PIN only when the household reports a change. The old PIN is added when
	 * the handler's current household already has one. Afterwards masterPinCode is read again from
	 * the handler's own household, and the argument's change flag is cleared.
	 */
	@Override
	public void updateHousehold(Household household) 
	{
        /*only update when something changed*/
		if (household.isChanged())
		{
			String oldPin;
           	String pin = household.getPinCode();
           	boolean hasPin= (getHousehold().getPinCode()!=null&&getHousehold().getPinCode().length()>0) ? true : false ;
           	String location =Preferences.getConfigValue("iview.im_root_http", null);
            String request = getIMRootOperator(location, "Household");
            oldPin = hasPin ? "&oldPinCode="+masterPinCode : "";
            request = request+"?ACTION=setMasterPin"+oldPin+"&newPinCode="+pin;
            request = request+"&CONTENT_READ_KEY="+contentReadKey;		    
			imSendRequest(request, true, true);
		    masterPinCode = this.household.getPinCode();
		    household.clearChanged();
		}
	}

	/**
	 * Only the BASIC feature code is reported as supported.
	 */
	@Override
	public boolean isSupported(int featureCode)
	{
		return featureCode==SupportedFeatures.BASIC;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	/** The searches made, newest first; a repeated search moves to the front. */
	@Override
	public void addRecentSearch(String query)
	{
		// remove drops the first equal entry, so a repeated query appears once in the list.
		recentSearches.remove(query);
		recentSearches.add(0, query);
	}

	/** The channel list in use, the operator's or the household's own, kept with the login (iView.*) settings. */
	@Override
	public String getActiveServiceList()
	{
		return Preferences.getValue("iView.activeServiceList", null);
	}

	@Override
	public void setActiveServiceList(Catalog serviceList)
	{
		// Stored by the list's uiid, the value getActiveServiceList returns.
		Preferences.setValue("iView.activeServiceList", serviceList.getUiid());
	}

	/** Creates a list of the household's own on the back end, with the channels in their order. */
	@Override
	public Catalog createServiceList(String title, List channels)
	{
		// The first reply item's attributes describe the new list; they are added to the cache
		// only when the cache has been loaded, and otherwise the next read fetches them with
		// everything else.
		ImResponse response = imSendRequest(serviceListRequest("createServiceList", title, channels), true, true);
		ImProperties created = (ImProperties) response.items.get(0);
		synchronized (ownServiceListsLock) {
			if (ownServiceLists != null) ownServiceLists.add(created.attributes);
		}
		return ownServiceList(created.attributes);
	}

	/** Saves a subscriber list's name and channels, in its order, under its id. */
	@Override
	public void updateServiceList(Catalog serviceList)
	{
		// Server errors are thrown to the caller here; the cache is cleared only after a
		// successful update, so the next read fetches the saved order.
		String request = serviceListRequest("updateServiceList", serviceList.getName().toString(), serviceList.loadItems());
		imSendRequest(request+HttpClient2.urlParam("serviceListId", serviceList.getUiid()), true, true);
		synchronized (ownServiceListsLock) {
			ownServiceLists = null;
		}
	}

	/** Deletes a subscriber list on the back end. */
	@Override
	public void deleteServiceList(Catalog serviceList)
	{
		// A failed delete is posted to the UI rather than thrown; the cache is cleared in both
		// cases.
		String request = getIMRootOperator(Preferences.getConfigValue("iview.im_root_http", null), "ServiceList");
		try {
			imSendRequest(request+"?ACTION=deleteServiceList"+HttpClient2.urlParam("serviceListId", serviceList.getUiid())
					+"&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey, true, true);
		} catch (HandlerException error) {TwinTVBaseActivity.postResultToUi(error);}
		synchronized (ownServiceListsLock) {
			ownServiceLists = null;
		}
	}

	/**
	 * Builds a create or update request with the channel ids joined by commas, e.g. "7,9";
	 * imSendRequest later sends each comma as %2C.
	 */
	private String serviceListRequest(String action, String name, List channels)
	{
		StringBuilder channelIds = new StringBuilder();
		for (Object channel : channels) {
			channelIds.append(channelIds.length() > 0 ? "," : "").append(((ContentItem2) channel).getId());
		}
		String request = getIMRootOperator(Preferences.getConfigValue("iview.im_root_http", null), "ServiceList");
		return request+"?ACTION="+action+HttpClient2.urlParam("name", name)+HttpClient2.urlParam("channelIds", channelIds.toString())
				+"&CONTENT_READ_KEY="+contentReadKey+"&CONTENT_WRITE_KEY="+contentWriteKey;
	}

	/**
	 * The household's own (subscriber) lists, fetched once per login: new catalogs on each call,
	 * with uri zw:channelcatalogs/<id>?type=subscriber, holding the operator's channels in the list's order.
	 */
	private List getOwnServiceLists()
	{
		// Fetched at most once while the cache holds data; a failed fetch leaves it null, so the
		// next call tries again and this one returns an empty list.
		synchronized (ownServiceListsLock) {
			if (ownServiceLists == null) {
				String request = getIMRootOperator(Preferences.getConfigValue("iview.im_root_http", null), "ServiceList");
				try {
					ImResponse response = imSendRequest(request+"?ACTION=getServiceListsOfSubscriber&CONTENT_READ_KEY="+contentReadKey, true, true);
					ownServiceLists = new ArrayList();
					for (Object list : response.items) ownServiceLists.add(((ImProperties) list).attributes);
				} catch (HandlerException e) {
					// the operator's lists stay usable without the household's own
					Log.e("TWINTV", "IViewHandler.getOwnServiceLists: "+e.getMessage());
				}
			}
			List lists = new ArrayList();
			// New Catalog objects are built on each call, so callers may change them without
			// touching the cached attributes.
			for (int i = 0; ownServiceLists != null && i < ownServiceLists.size(); i++) lists.add(ownServiceList((Properties) ownServiceLists.get(i)));
			return lists;
		}
	}

	/**
	 * Builds a subscriber catalog from stored attributes; each id in channelIds is looked up among
	 * the operator's channels, so unknown ids add nothing, and a missing value gives an empty
	 * list.
	 */
	private static Catalog ownServiceList(Properties list)
	{
		String id = list.getProperty("id");
		Catalog serviceList = new Catalog(id, null, list.getProperty("name"), null, "zw:channelcatalogs/"+id+"?type=subscriber", 0);
		List channels = new ArrayList();
		String channelIds = list.getProperty("channelIds");
		for (String channelId : channelIds == null ? new String[0] : channelIds.split(",")) {
			channels.addAll(getStaticChannels(new ContentReference("zw:channels/"+channelId)));
		}
		serviceList.setItems(channels);
		return serviceList;
	}

	/**
	 * Authenticates the household over HTTPS with either a non-empty name and password or a
	 * non-empty id and token; otherwise nothing is sent and null is returned. The reply's
	 * sessionId attribute becomes the platform session used by later requests. A household refresh
	 * is scheduled after 25 minutes (1500 seconds) while the scheduler is running.
	 */
	private Household authenticateHousehold(String name, String password, String id, String token) 
	{
		Household household=null;
		Splash.logStartupTime("  >>>authenticatHousehold");
		if (((name!=null&&name.length()>0)&&(password!=null&&password.length()>0))||((id!=null&&id.length()>0)&&(token!=null&&token.length()>0)))
 	    {
 	    	String location =Preferences.getConfigValue("iview.im_root_https", null);
            String request = getIMRootOperator(location, "Household");
            request+="?ACTION=authenticateHousehold";
            request+=HttpClient2.urlParam("userName",name);
            request+=HttpClient2.urlParam("password",password);
            request+=HttpClient2.urlParam("householdId",id);
            request+=HttpClient2.urlParam("token",token);
            request+=HttpClient2.urlParam("DATE_FORMAT_PATTERN","yyyy/MM/dd'T'HH:mm:ssZ");
            request = request+"&includeCommunities=true";
            request = request+"&CONTENT_READ_KEY="+contentReadKey;	
 	  	 
            // No session is attached, since none exists yet, and no re-login is tried, since this
            // call is the login itself.
            ImResponse response = imSendRequest(request, false, false);
            this.sessionId=response.source; 
    	    household = parseHousehold((ImProperties)response.items.get(0));	
 	    	if (authFuture!=null) authFuture.cancel(false);
 	    	if (!scheduler.isShutdown() && !scheduler.isTerminated())
 	    	{
 	    	    authFuture = scheduler.schedule(authRefreshTask, 25*60, TimeUnit.SECONDS);
 	    	}    
    	    Splash.logStartupTime("  <<<authenticatHousehold");
 	    }	
      	return household;
 	}
	
    /**
     * Turns the household reply item into a Household, which also becomes the handler's current
     * household and master PIN source. The token expiry is parsed with the same date pattern the
     * request asked for, and becomes 0 when it is missing or unreadable. Communities come from the
     * "communities" relationship, and ids unknown to the session are dropped.
     */
    private Household parseHousehold(ImProperties householdNode)
    {
	    //get the data to construct the household.
		Household household = null;
	    Properties attributes;
        if (householdNode==null) return null;
        attributes = householdNode.attributes;       
     	String uiid= attributes.getProperty("id");  
     	String title= attributes.getProperty("title");
     	String userName= attributes.getProperty("userName"); 
     	String password= attributes.getProperty("password");
     	String pinCode= attributes.getProperty("pinCode");
     	boolean disableGeoBlocking= (Boolean.parseBoolean(attributes.getProperty("disableGeoBlocking")));
     	String householdToken= attributes.getProperty("token");
     	String householdTokenExpiry= attributes.getProperty("tokenExpirationTime");
     	int expiryInSeconds=0;
     	if (householdTokenExpiry!=null) 
     	{
     		try {
     			expiryInSeconds = (int) ((new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ").parse(householdTokenExpiry).getTime())/1000);
     		} catch (ParseException e) {
    			e.printStackTrace();
     		} 			
     	}
        household= new Household(uiid, title, userName, password, pinCode, disableGeoBlocking, householdToken,expiryInSeconds);
	    List items =(List) householdNode.extras.get("communities");
	
	    Community community;
	    List communities = new ArrayList();
	    for (ImProperties item: (List<ImProperties>)items)
	    {
	       	community = findCommunity(item);
			if (community!=null) communities.add(community);
        }	
	    household.setCommunities(communities);
	    this.household = household;
	    masterPinCode = this.household.getPinCode();
	    return household;
   
    }
    
    /**
     * Maps a reply item to the session community with the same id; with several matches the last
     * one wins, and a missing id or no match gives null.
     */
    private static Community findCommunity(ImProperties item)
    {
		Community community=null;
		String id= item.attributes.getProperty("id");
		if (id!=null)
		{
  		    for (Community one: (List<Community>)Session.getInstance().getCommunities())
  		    {
  			    if (one.getId().equals(id)) community = one;
  		    }
		}
		return community;
    }
    
    /**
     * Reads only the "logging" attribute, which enables server logging for the device; a missing
     * attribute parses as false.
     */
    private Placeholder parseLogging(ImProperties keywordNode)
    {
	    //get the data to construct the logging.
	    Properties attributes;
     	if (keywordNode==null) return null;
        attributes = keywordNode.attributes;       
     	String id= attributes.getProperty("id");  
     	String title= attributes.getProperty("title");
     	serverLoggingEnabled = Boolean.parseBoolean(attributes.getProperty("logging"));
        return null;
    }
    
    /**
     * Authenticates this device under the current session and reads its logging flag; it has no
     * re-login attempt, so it runs right after the household login.
     */
    private Placeholder authenticateDevice()  
    {
    	Splash.logStartupTime("  >>>authenticateDevice");
 	    String deviceId = TwinTVVideoView.getUniqueIdentifier( AppHelper.getActivity());
    	Splash.logStartupTime("  ---deviceId retrieved");
    	
    	String location =Preferences.getConfigValue("iview.im_root_http", null);
		String request = getIMRootOperator(location, "Device");
    	request+="?ACTION=authenticateDevice&deviceUdid="+deviceId+"&CONTENT_READ_KEY="+contentReadKey;
        ImResponse response = imSendRequest(request, true, false);
        parseLogging((ImProperties)response.items.get(0));//find out if logging is enabled or disabled
    	Splash.logStartupTime("  <<<authenticateDevice");
	    return null;
    }
    
    /**
     * Searches one content type by keyword prefix and turns each reply item into an Asset, Event
     * or app item. Every household community is sent as a true parameter to limit results to the
     * household. At most 100 results are requested, sorted by title, and guide events also by
     * start and channel. Server errors start a UI prompt with the error, other failures another UI
     * runnable. The results parsed up to a failure are returned.
     */
    private List findByKeyword(String keyword, String type, String genre)
    {
    	String location;
		List results = new ArrayList();
		StringBuilder community = new StringBuilder();
		//tag onto every request all communities
 	    for (Community item: (List<Community>)HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getCommunities())
         { 
             community.append(HttpClient2.urlParam(item.getId(), "true"));
         }
		location =Preferences.getConfigValue("iview.im_root_http", null);
		String handler = Preferences.getConfigValue("iview.search_handlername", null);
		String modelInstance =Preferences.getConfigValue("iview.modelrootinstance_operator",null); 
	    String request = getIMRootOperator(location, handler, "SearchModule", modelInstance);
		request = request+"?ACTION=findByKeyword"+community;
		// The trailing "*" makes the keyword a prefix match, e.g. "star" finds "Star Wars".
		request = request+HttpClient2.urlParam("keyword",keyword+"*");
	    if (genre!=null) request = request+"&genre="+genre;
		request = request+"&type="+type;
		request = request+"&language="+Session.getInstance().getConfig().getLanguage();
		request = request+"&resultSize="+100;
	    request = request+"&resultSort=title,ASC"+("EPG".equals(type) ? "|start,ASC|channel,ASC" : "");
		request=request+"&CONTENT_READ_KEY="+contentReadKey;
		try 
		{  		   	
 		    ImResponse response = imSendRequest(request, true, true);
	       for (int r = 0; r < response.items.size(); r++) 
	       {
              Properties attributes = ((ImProperties) response.items.get(r)).attributes;
              String itemType = attributes.getProperty("type");
              if ("VOD".equals(itemType))
              {
        		  	String id = attributes.getProperty("assetId");
        		  	String title = attributes.getProperty("title");
        		  	// Product ids are separated by ";" in the reply, and each asset keeps the
        		  	// list.
        		  	String productIdList[] = attributes.getProperty("productIdList").split(";");
        		  	Asset asset = new Asset(id, title,productIdList, true);
        		    asset.setLink("zw:assets/"+id+"?#"+attributes.getProperty("image"));
        		  	asset.setDetails(attributes.getProperty("genre"), attributes.getProperty("actors"), attributes.getProperty("directors"),attributes.getProperty("description"), Integer.parseInt(attributes.getProperty("duration")), attributes.getProperty("productionInfo"), attributes.getProperty("url"), Integer.parseInt(attributes.getProperty("rating")),productIdList,null,null);
        		  	results.add(asset);
              } else if ("EPG".equals(itemType)) {
        		    String id = attributes.getProperty("eventId");
      		  		String title = attributes.getProperty("title");
        		    String channelId=attributes.getProperty("channelId");
        		    // Guide events without a channel id are skipped, since they cannot be shown on
        		    // a channel.
        		    if (channelId==null||channelId.length()<=0) continue;
        		    Integer start = Integer.parseInt(attributes.getProperty("start"));
        		    Integer duration = Integer.parseInt(attributes.getProperty("duration"));
        		    Integer flags = attributes.getProperty("flags")==null ? 0 : Integer.parseInt(attributes.getProperty("flags"));
        		           		  	
    		    	//build a java calendar
    		    	Integer end = (start + duration);
    		    	// Start and duration are epoch seconds, e.g. start 1000 and duration 3600 give
    		    	// an end of 4600.
    		    	Calendar java_cal = new GregorianCalendar();
    		    	Calendar java_cal_end = new GregorianCalendar();
    		    	java_cal.setTime(new Date((long) start * 1000));
    		    	java_cal_end.setTime(new Date((long) end * 1000));
    		    	Time start_time = new Time();
    		    	start_time.set(java_cal.getTimeInMillis());
    		    	Time end_time = new Time();
    		    	end_time.set(java_cal_end.getTimeInMillis());
    		    	String date = formatEpgDate(java_cal);
                    byte[] date_bytes = date.getBytes();
                    
    		        // The internal link is the formatted day followed by the event id, with the
    		        // image name after "?#", as in parseRecordings.
    		        Event event = new Event(id, title, start_time, end_time, (String) channelId, flags);

                    //construct the internal id
                    event.setLink(buildEventId(date + id,attributes.getProperty("image")));
                    
                    //mandatory actors, directors and descriptions
                    event.setDetails(attributes.getProperty("actors"), attributes.getProperty("directors"), 
                    		attributes.getProperty("description"), attributes.getProperty("productionInfo"));
    		  		results.add(event);
              } else if ("APP".equals(itemType)){
           	 
        		String id = attributes.getProperty("appId");
        		ContentReference ref = new ContentReference("zw:apps/"+id);
        	    // Apps are taken from the handler registered for zw:apps, and only the first item
        	    // returned is kept.
        	    List items = HandlerRegistry.getInstance().getContentHandlers(ref)[0].getItems(ref);
        	    if (items.size()>0) results.add(items.get(0));
              } else {
            	  Log.e("TWINTV","IViewXMLHandler.imFindByKeyword: this type is unknown: "+ itemType);
              }
	       }
		} catch (HandlerException error) {
			   error.printStackTrace();
		       AppHelper.getActivity().runOnUiThread(new ShowAuthPromptRunnable(this,error));
		   }catch (Exception e) {
			   e.printStackTrace();
			   AppHelper.getActivity().runOnUiThread(new ClearDialogRunnable(this));
		   }       
		   return results;
    }
    
    /**
     * Joins "zw:events/", the id, "?#" and the image, e.g. ("X", "pic.jpg") gives
     * "zw:events/X?#pic.jpg"; a null image is appended as the text "null".
     */
    private static String buildEventId(String id, String image)
    {
    	return new StringBuilder().append("zw:events/").append(id).append("?#").append(image).toString(); 
    }
    
    /**
     * Returns the event's day as yyyyMMdd. When a fixed guide date is configured, that date is
     * moved instead by the difference between the event's and the current TimeUtils day values,
     * divided by 86400, so the guide date advances in whole days; e.g. a difference of 172800 adds
     * two days.
     */
    private static String formatEpgDate(Calendar event)
    {
	    String dateStub = Preferences.getConfigValue("epg.date.stub",null);
	    String day = TimeUtils.format((int)((event.getTime()).getTime()/1000), "yyyyMMdd");
	    if (dateStub!=null)
	    {
		    SimpleDateFormat fmt = new SimpleDateFormat();
		    fmt.applyPattern("yyyyMMdd");
		    try
		    {
			    Date date = fmt.parse(dateStub);
			    //not quite correct during 1 hour on the day switches (for winter and summer also)
			    //because the day starts at the hour 6 while the hosts may not
			    int h = TimeUtils.constructTimeFromHoursInUtc((int)(System.currentTimeMillis()/1000), 21600, TimeZone.getTimeZone("GMT"));
			    int hours = TimeUtils.constructTimeFromHoursInUtc((int)((event.getTime()).getTime()/1000), 21600, TimeZone.getTimeZone("GMT"))-h;
			    
			    date.setDate(date.getDate()+hours/86400);
		        day = fmt.format(date);
		    } catch (ParseException e)
		    {
			    e.printStackTrace();
		    }
	    }
	    return day;
    }
    
    /**
     * Fetches keyword completions for a prefix, limited to the household's communities and the
     * configured language, and returns the "word" attribute of each reply item; errors are handled
     * as in findByKeyword, and a null prefix gives an empty list.
     */
    private List findKeywords(String xpath)
    {
    	int t;
    	String location;
		List results = new ArrayList();
        if (xpath!=null) 
		{
			StringBuilder community = new StringBuilder();
			 //tag onto every request all communities
			 for (Community item: (List<Community>)HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getCommunities())
	         { 
	             community.append(HttpClient2.urlParam(item.getId(), "true"));
	         }
			 location =Preferences.getConfigValue("iview.im_root_http", null);
			 String handlerName = Preferences.getConfigValue("iview.search_handlername", null);
			 String moduleInstance = Preferences.getConfigValue("iview.modelrootinstance_operator",null); 
			 String request = getIMRootOperator(location, handlerName, "SearchModule", moduleInstance);
			 String init = request+"?ACTION=findKeywords"+community+HttpClient2.urlParam("prefix", xpath);
		     init = init+"&language="+Session.getInstance().getConfig().getLanguage();
		     init = init+"&CONTENT_READ_KEY="+contentReadKey;
			 try 
		     {  
	           
	        	ImResponse response = imSendRequest(init, true, true);
	        	for  (t = 0;t < response.items.size(); t++)
			    {		
	        		results.add(((ImProperties)response.items.get(t)).attributes.getProperty("word"));
			    }
		     }  
		     catch (HandlerException error) 
	         {
			    error.printStackTrace();
			    AppHelper.getActivity().runOnUiThread(new ShowPinPromptRunnable(this, error));
	         }
			 catch (Exception e) 
		     {
			    e.printStackTrace();
			    AppHelper.getActivity().runOnUiThread(new ClearPromptRunnable(this));

		     }
		 }
         return results;
    }
    
	/**
	 * Unsynchronized check of the singleton, unlike getInstance.
	 */
	public static boolean isCreated() 
	{
		return instance!=null;
	}
	
	/** not supported **/
	@Override
	public Image getImage(final ContentItem2 item, final boolean fullscreen)
	{
        return null;	
	}
	@Override
	public BackgroundTask preload(final BackgroundTask task, final String uiid, final Time time)
	{
		return null;
	}
	@Override
	public android.support.v4.content.CursorLoader getCursorLoader(final String method, final long parameter1, final long parameter2, final ArrayList parameter3, final ArrayList purpose) 
	{
		return null;
	}  		

	/**
	 * A channel change sets channelsChanged for good and, when recordings are cached, delays their
	 * reload by ten seconds; each new change cancels and restarts the delay, so a burst of changes
	 * causes one reload. Returns false in every case.
	 */
	@Override
	public boolean onNotification(final Notification notification)
	{
		if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED && "channels".equals(((ContentNotification) notification).getReference().getTarget().getType()))
		{
			channelsChanged=true;
            if (recordings!=null) //ignore when no recordings
            {	
			    //wait 10 seconds before reloading the recordings
   		        if (channelsFuture!=null) channelsFuture.cancel(false);
		        if (!scheduler.isShutdown() && !scheduler.isTerminated())
		        {	
		            channelsFuture = scheduler.schedule(recordingsSyncTask, 10, TimeUnit.SECONDS);
		        }
            }		
		}	
		return false;
	}
	
	//bookmarks	
	@Override
	public int getBookmark(ContentItem2 content)
	{
		// -1 means no bookmark: bookmarks are disabled or none is known for the item.
		int bookmark = (int)-1;
		if (bookmarksEnabled)
		{	
			Bookmark time = bookmarkHandler.getBookmark(content);
			if (time!=null) bookmark = time.getPosition();
		}	
	    return bookmark;
	}

    /**
     * Sends one GET request and parses the XML reply; it is synchronized, so only one request runs
     * at a time. The root must be ClientResponseHolder, or junit's assertion error is thrown. Its
     * cacheTime, serverTime and sessionId attributes go to resultCode, message and source. STRING
     * text goes to timestamp, and the last one read wins. Items of known element names are parsed
     * into ImProperties. A null body gives an empty response.
     */
    private synchronized ImResponse imSendRequest(String request, boolean addSession, boolean attempLogin) 
    {
    	long status = System.currentTimeMillis();
    	ImResponse response= new ImResponse();
	    String serverResponse =null; 
        try {  
    	     String url = request;
    	     // The platform session is appended as the last parameter; login requests set
    	     // addSession false because they have no session yet.
    	     if (addSession) url=url+"&PLATFORM_SESSION="+sessionId; 
    	     // Only these five characters are escaped, e.g. "title,ASC|start" becomes
    	     // "title%2CASC%7Cstart"; parameters added with urlParam are encoded there.
    	     url = url.replace("<", "%3C").replace(">", "%3E").replace(",", "%2C").replace(" ", "%20").replace("|", "%7C");   	     
    	     serverResponse = HttpClient2.httpGet(url);
  	 	     if (serverResponse!=null)
             {	 
     	         XmlPullParserFactory factory;  
    	         factory = XmlPullParserFactory.newInstance();
                 factory.setNamespaceAware(true);
                 XmlPullParser xpp = factory.newPullParser();  
                 xpp.setInput(new StringReader(serverResponse));
                 int event = xpp.getEventType();
                 xpp.next();  
                 String tag = xpp.getName();      
                 Assert.assertTrue(tag.equalsIgnoreCase("ClientResponseHolder"));
                 
         	     response.resultCode = xpp.getAttributeValue(null, "cacheTime");
         	     response.message = xpp.getAttributeValue(null, "serverTime");
         	     response.source = xpp.getAttributeValue(null, "sessionId"); //only for log on responses               
         	     do 
                 { 	
         	         event = xpp.next(); 
                     tag = xpp.getName();
                     // Keyword and DynamicFieldsItem elements have no relationships, so they are
                     // parsed without them.
                     if ((event==XmlPullParser.START_TAG)&&"STRING".equals(tag)) 
                     {	 
	                     response.timestamp = xpp.nextText();
                     } if ((event==XmlPullParser.START_TAG)&&("Keyword".equals(tag)||"DynamicFieldsItem".equals(tag)))
   	             	 {	 
                    	 ImProperties item = parseResponseItem(xpp, false); 
                    	 response.items.add(item);
                     }
                     if ((event==XmlPullParser.START_TAG)&&("Household".equals(tag)||"Device".equals(tag)||"Community".equals(tag)||"License".equals(tag)||"Recording".equals(tag)||"Bookmark".equals(tag)||"PlaybackSession".equals(tag)||"Message".equals(tag)) )
                     {	
                    	 // Household, device, community and similar elements may carry related
                    	 // items, such as a household's communities, so their relationships are
                    	 // parsed too.
                    	 ImProperties jjj = parseResponseItem(xpp, true);
                    	 response.items.add(jjj);
                     } 
                 } while ((event!=XmlPullParser.END_TAG)||tag.equals("ClientResponseHolder")==false);
              }
  		  
      	} catch (HandlerException error) {  
		       // HandlerException is unchecked, since this method declares nothing; only an
		       // invalid session with attempLogin set leads to a new login.
		       if (error.getErrorCode()==ErrorCode.SecurityServiceException_InvalidSession && attempLogin)  
			   {
			        try 
			        {	 
				        //re-authenticate yourself
			        	login();
				        // The retry passes attempLogin false, so a second invalid session is
				        // thrown instead of causing an endless login loop.
				        response = imSendRequest(request, addSession, false);
			        } catch (Exception E) 
	                {
		               E.printStackTrace();
		               throw E instanceof HandlerException ? (HandlerException) E : new HandlerException(E.getMessage());
	                }	
		   } else {
			    		 throw error;
		   }  
        } catch (XmlPullParserException e) {   
    	    e.printStackTrace(); 
    	    // Parse and I/O failures are turned into HandlerException, so callers only have to
    	    // handle one error type.
    	    throw new HandlerException(e.getMessage());
        } catch (IOException e) { 
    	    e.printStackTrace(); 
    	    throw new HandlerException(e.getMessage());
        } 
        status = System.currentTimeMillis()-status;
        return response;
    }
    
	/**
	 * Stores a playback position on the server, by item type, and in the local bookmark cache.
	 * Recordings go to the Recording handler with their full class name, and assets to the
	 * Bookmark handler with their simple class name. The local cache is updated even when the item
	 * is neither, as long as bookmarks are enabled.
	 */
	@Override
	public void setBookmark(ContentItem2 item, int time) 
	{
			
		if (bookmarksEnabled)
		{	
			if (item instanceof Recording) 
		    {
				String className = item.getClass().getName();
				String location =Preferences.getConfigValue("iview.im_root_http",null);
				String request = getIMRootOperator(location, "Recording");
				request = request + "?ACTION=setBookmark";
				request += HttpClient2.urlParam("id",item.getId());
				request += HttpClient2.urlParam("type",className);
				request = request+"&bookmark="+time;
				request = request+"&CONTENT_READ_KEY="+contentReadKey;	
				request = request+"&CONTENT_WRITE_KEY="+contentWriteKey;	
				sendSyncedRequest(request);
				
		    }
			
	    	if (item instanceof Asset) 
		    {
	    		String serviceType = item.getClass().getSimpleName();
			    String location =Preferences.getConfigValue("iview.im_root_http",null);
				String request = getIMRootOperator(location, "Bookmark");
				request = request + "?ACTION=setBookmark";
				request += HttpClient2.urlParam("itemId",item.getId());
				request += HttpClient2.urlParam("itemType",serviceType);
				request = request+"&position="+time;
				request = request+"&CONTENT_READ_KEY="+contentReadKey;	
				request = request+"&CONTENT_WRITE_KEY="+contentWriteKey;
			    sendSyncedRequest(request);
		    }
	    	// The cache entry makes getBookmark return the new position at once, without a server
	    	// round trip.
	    	Bookmark bookTime = new Bookmark(time);
	    	//update our mem cache
			this.bookmarkHandler.cache.put(item, bookTime, 5*60*60 );
		}
	    getBookmark(item);
	}

	/**
	 * Message polling starts three seconds later, only when the first licensing handler grants the
	 * messages feature.
	 */
	public void InitMessageMgmtInterface() {
		
		if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fMessages)==EntitlementResult.ok) {
			messagesFuture = scheduler.schedule(messageRefreshTask, 3, TimeUnit.SECONDS);
		}
		
	}
	
	/**
	 * Cancels the pending message task, interrupting it if it is running.
	 */
	public void messageInterfaceShutdown() {
		if (messagesFuture != null)
			messagesFuture.cancel(true);
	
	}
	/**
	 * Returns the cached messages valid now, from validFrom up to but not including validUntil, in
	 * milliseconds; with "state=unread", read messages are left out. The copy is made under
	 * messagesLock.
	 */
	public List getMessages(ContentReference item) {
		
		new StringBuilder().append("IViewHandler.getMessages(").append(item.toString()).append(") ");
		synchronized (messagesLock) {
			boolean unreadOnly = (item.getParams().get("state")!=null)?((String)item.getParams().get("state")).equals("unread"):false;
			List results = new ArrayList();
			long now = System.currentTimeMillis();
			for (int h = 0; messages!=null && h < messages.size(); h++) {
				if (now>=((Message2)messages.get(h)).getValidFrom()&& now<((Message2)messages.get(h)).getValidUntil())
				 if (!unreadOnly||!((Message2)messages.get(h)).isRead())
				   results.add(messages.get(h));
			}
			return results;
		}
	}
	
	/**
	 * Fetches the household's messages and keeps those not yet expired. Each one's content comes
	 * from parseMessage, and a message that cannot be loaded is skipped. Persisted deletions and
	 * read flags are then applied. Any failure while reading the reply stops the loop, and the
	 * messages gathered so far are used.
	 */
	private List fetchMessages()
	{
		List fetched = new ArrayList();
    	//setup message query
		String request =getIMRootOperator( Preferences.getConfigValue("iview.im_root_http",null), "Message");
		request = request + "?ACTION=getMessagesOfSubscriber"+HttpClient2.urlParam("DATE_FORMAT_PATTERN","yyyy/MM/dd'T'HH:mm:ssZ");
		request = request+"&CONTENT_READ_KEY="+contentReadKey;
		//fetch response
		try 
		{
            ImResponse response = imSendRequest(request, true, true);
            SimpleDateFormat form = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ");
     		long date = System.currentTimeMillis();
     		emergencyMessage = null;
     		for (int h = 0; h < response.items.size(); h++) 
     		{			
     		   ImProperties item = (ImProperties) response.items.get(h);
       		   String uiid= item.attributes.getProperty("id");
        	   long validFrom= form.parse(item.attributes.getProperty("validFrom")).getTime();
               long validUntil = form.parse(item.attributes.getProperty("validUntil")).getTime();
               long lastModified = form.parse(item.attributes.getProperty("lastModified")).getTime();
               // Messages already past validUntil are dropped here; ones that become valid later
               // are kept, and getMessages hides them until then.
               if (date < validUntil) 		
			   {    				
				   Message2 message = parseMessage(uiid);
				   if(message == null) continue;
				   message.setValidity(validFrom, validUntil);
				   message.setTimestamp(lastModified);
				   fetched.add(message);
				  
				   // Emergency messages cannot be deleted, and a refresh is scheduled 500 ms after
				   // one expires, so it disappears on time.
				   if (message.getPriority()== MessagePriority.emergency) 
				   { 
					 message.setDeletable(false);
					 emergencyMessage = message;
					 if (!scheduler.isShutdown() && !scheduler.isTerminated())
					 {
					   scheduler.schedule(messageRefreshTask, (message.getValidUntil()-System.currentTimeMillis()+500), TimeUnit.MILLISECONDS);
					 }
				   }
			   }		 
		    }	
		} catch (Exception e) { e.printStackTrace();}  
		//see which ones are read and which ones are deleted with persisted data
		DeviceHandler store = DeviceHandler.getInstance();
		String deletion = store.get("messages", "messageCatalog.messagesDeleted");
		List deleted = null;
		// Deleted ids are stored as one string separated by "/%/", the form deleteMessage writes.
		if (deletion!=null) deleted = new ArrayList(Arrays.asList(deletion.split("/%/")));
		//filter out non relevant messages and add read status
		for (int h=fetched.size()-1; h>=0; h--)
		{
			// The loop runs backwards so that removing index h does not shift the entries not yet
			// visited.
			if (deleted!=null&&deleted.contains(((Message2)fetched.get(h)).getId()))
			{
		    	fetched.remove(h);
			} else {
				//search and set the settings we saved of the message in the local store.
			    String value = store.get("messages","messageCatalog."+((Message2)fetched.get(h)).getId()+".messageRead");
				if (value!=null)
				{
					boolean read = Boolean.valueOf(value);
					((Message2)fetched.get(h)).setRead(read);	
				}	
			}
		}
		return fetched;
	}
	
	/**
	 * Downloads the message's XML file from the configured web location, under the current version
	 * subfolder, with "smessages" used for secure connections and "messages" otherwise. Title and
	 * description are read from properties named with the upper-case language, e.g. "titleEN".
	 * Priority is matched in lower case. An image gets its focal point, -1 per missing axis. A
	 * failure returns null, or the partly filled message when it happens after parsing began.
	 */
	private static Message2 parseMessage(String id)
	{
		Message2 message =null;
		try {
		  	 String imageTag = null;
		  	 String focalXText = null;
		  	 String focalYText = null;
		  	 String location = Preferences.getConfigValue("iview.web_messages",null);
			 String sub = XmlConfigLoader.readVersion(location);
			 location = location+File.separatorChar+sub;
		  	 
		  	 String path = location;
		  	 if (HttpClient2.isSecure()) path+=File.separatorChar+"smessages";
		  	 else path+=File.separatorChar+"messages";
		  	 
                path = path+File.separatorChar+id+".xml";
                InputStream inStream = HttpClient2.openStream(path,false,HttpClient2.isSecure());
                try {
                XmlPullParserFactory factory;  
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();  
                xpp.setInput(inStream, null);
                int event = xpp.getEventType();
                message = new Message2(id, "");			
                String language = Session.getInstance().getConfig().getLanguage().toUpperCase();
                
	  	       while (event != XmlPullParser.END_DOCUMENT) 
	  	       {
	  			   if (event == XmlPullParser.START_TAG) 
	  			   {
	  		           String name = xpp.getName();
	  		           if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("title"+language)) 
	  				   {
                      	 message.setTitle((CharSequence) xpp.nextText());
	  			       }  else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("longDescription" + language)) 
	  			       {  
	  				        message.setDescription(xpp.nextText());
	  			       } else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("priority")) 
	  			       {  
		  		    	    String priority = xpp.nextText();
		  		    	    MessagePriority prio = MessagePriority.valueOf(priority.toLowerCase());  
		  				    message.setPriority(prio);
		  			   } else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("deletable")) 
		  			   {  
		  				    boolean d = Boolean.valueOf(xpp.nextText());
		  				    message.setDeletable(d);
		  			   } else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("image")) 
		  			   {         				   
		  		    	    imageTag = xpp.nextText();                        				
		  			   } else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("focalX")) 
		  			   {  
		  				     focalXText = xpp.nextText();
		  			   } else if (name.equals("property") && xpp.getAttributeValue(null, "name").equals("focalY")) 
		  			   {  
		  				    focalYText = xpp.nextText();
		  			   } 	
	  			   }
	  			   event = xpp.next();
	  		    }
	  		    } finally {
	  		        inStream.close();
	  		    }
                // The image is stored with the versioned location as its base and the focal values
                // parsed here.
                if (imageTag!=null)
      			{
                	int focalX = focalXText==null ? -1 : Integer.parseInt(focalXText);
                	int focalY = focalYText!=null ? Integer.parseInt(focalYText) : -1;
      				Image image = new Image(location,imageTag,null,focalX,focalY);
      			    message.setImage(image);
      			}
      	} catch (Exception e) { e.printStackTrace(); }
		return message;
	}
	
	/**
	 * Persists the read flag under the message's id, re-sorts the cache by messageOrder, and posts
	 * an item change for that one message.
	 */
	@Override
	public void updateMessage(Message2 message) {
		synchronized (messagesLock) {
			DeviceHandler store = DeviceHandler.getInstance(); 
			String read = "messageCatalog." + message.getId() + ".messageRead";
			store.set("messages", read, String.valueOf(message.isRead()));
			Collections.sort(messages, messageOrder);
			NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_MESSAGE_CHANGED,new Pair<NotificationItemKey, Message2>(NotificationItemKey.item, message)));
		}
	}
	
	@Override
	public void deleteMessage(Message2 message) {
		synchronized (messagesLock) {
			//keep persistent store of the deleted message IDs
			DeviceHandler store = DeviceHandler.getInstance();
			final String deletion = "messageCatalog.messagesDeleted";
			String deleted = store.get("messages", deletion);
			if (deleted==null) deleted = "";
			// Each deleted id is appended with a trailing separator: "" becomes "m1/%/", then
			// "m1/%/m2/%/", and splitting that gives m1 and m2.
			deleted+=message.getId()+"/%/";
    	    store.set("messages", deletion, deleted);
    	    
			// The message is removed from the cache at once, and fetchMessages keeps it out of
			// later fetches through the stored list.
			messages.remove(message);
		    NotificationCenter.getInstance().post(new ContentNotification(new ContentReference ("zw:messages"))); 
		}
	}
	
	/**
	 * Refetches the messages, replaces the cache, and posts a list change when something differs;
	 * it then schedules the next run five seconds later while the scheduler is alive.
	 */
	public void loadMessages() {
			boolean doNotify = false;
			synchronized (messagesLock) {
				//load and cache async
				List fetched = fetchMessages();
				//arrived for the first time or size changed
				if (messages==null||messages.size()!=fetched.size()) {
					// A first load, or a different number of messages, always counts as a change.
					doNotify = true;
				}else {
					//see if they are all equal
					boolean differs = false;
					List old = messages;
					for (int o=0; o<old.size() && !differs; o++) {
						differs = true;
				 		for (int n=0; n<fetched.size() && differs; n++) {
							// Messages are compared by position: the result is a change as soon as
							// any index holds unequal messages, so a reordering alone is also
							// reported.
							if ( ((Message2)old.get(o)).equals((Message2)fetched.get(o)) ) {
							    differs = false;
							}
				 		}
					}	 
					doNotify = differs;
				}
			    // The fetched list replaces the cache even when nothing changed, so read flags and
			    // validity come from the latest fetch.
			    messages=fetched;
                //now notify
			    if (doNotify) {
			    	NotificationCenter.getInstance().post(new ContentNotification(new ContentReference ("zw:messages")));
				}	
				// Nothing is scheduled after reset has shut the scheduler down, which ends the
				// polling.
				if (!scheduler.isShutdown() && !scheduler.isTerminated()) {
				     scheduler.schedule(loadMessagesTask, 5, TimeUnit.SECONDS);
				}
			}
		
	}
}
