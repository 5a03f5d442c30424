/*
 * Resolves the handler objects the app uses for each kind of functionality by reading
 * comma-separated class names from Preferences and creating each class through its static
 * getInstance method by reflection. Most getters cache their array in a field on the first call,
 * so later calls return the same array until logout. The bookmark and content getters resolve
 * again on every call, using the content reference's URI and an InterfaceHandle. Every name passed
 * to instantiation is remembered in registeredNames. LogoutTask walks that set to call each
 * class's static reset, then clears the shared instance so the next getInstance builds a fresh
 * registry.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.providers.BookmarkProvider;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.DiskQuotaSource;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.interfaces.MessageHandler;
import com.lormeno.twintv.data2.interfaces.PersistentStorage;
import com.lormeno.twintv.data2.interfaces.RatingHandler;
import com.lormeno.twintv.data2.interfaces.RecentSearchHandler;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.interfaces.ShareHandler;
import com.lormeno.twintv.data2.interfaces.SpeechSearchHandler;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.util.InterfaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The HandlerRegistry gives access to different types of centrally managed components or handlers. We will query
 * the registry for a handler for functionality X, the registry will return a handler for functionality X and return it.
 * 
 */
public final class HandlerRegistry {

	/**
	 * Package-visible so that LogoutTask can read it and set it back to null; while it is null,
	 * getInstance creates a new registry.
	 */
	static HandlerRegistry instance = null;

	/**
	 * Per-kind handler caches, each null until its getter first runs; an element is null where
	 * that class could not be created.
	 */
	private PersistentStorage[] persistentStorageHandlers;
	private ServiceListHandler[] serviceListHandlers; 
	private MessageHandler[] messageHandlers;
	private ActionLogger[] loggingHandlers;
	private com.lormeno.twintv.data2.remote.RemoteDeviceManager[] remoteHandlers;
	private AccountProvider[] householdHandlers;
	private DiskQuotaSource[] recordingHandlers;
	private com.lormeno.twintv.data2.interfaces.ReminderList[] reminderHandlers;
	private SpeechSearchHandler[] speechSearchHandlers;
	private Entitlements[] licensingHandlers;
	private RecentSearchHandler[] recentSearchHandlers;
	private RatingHandler[] recommendationHandlers;
	private ShareHandler[] shareHandlers;

	/**
	 * Handles that map a content URI to handler class names, built in the constructor from the
	 * MediaInterface and BookmarkMgmtInterface configuration values.
	 */
	private InterfaceHandle mediaHandler;
	private InterfaceHandle bookmarkHandler;

	private CategoryFilter session;
	/**
	 * True only while the CategoryFilter is being constructed, so a nested getSession call made
	 * during that construction returns the current null instead of starting a second build.
	 */
	private boolean buildingSession;

	/**
	 * The content filter of the session, made once the configuration is loaded: its categories
	 * are the child catalogs of the configured filter popup catalog.
	 */
	public CategoryFilter getSession() {
		// While the filter is built its categories load their items unfiltered (no session yet).
		if (session == null && !buildingSession && Session.getInstance() != null && Session.getInstance().getConfig() != null && Session.getInstance().getConfig().getFilterPopupCatalog() != null) {
			buildingSession = true;
			// Passes a new ArrayList holding the popup catalog's items, so the filter gets its own
			// list rather than the catalog's.
			session = new CategoryFilter(new ArrayList(Session.getInstance().getConfig().getFilterPopupCatalog().getItems()));
			buildingSession = false;
		}
		// Stays null, and the build is retried on the next call, until the session, its config and
		// the filter popup catalog all exist.
		return session;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one registry.
	 */
	public static synchronized HandlerRegistry getInstance() {
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		return instance;
	}

	/**
	 * Only the two URI-based handles are built here; every array-based handler kind is resolved
	 * lazily by its own getter.
	 */
	public HandlerRegistry() {
		this.session=null;
		// Always initialize the MediaInterface
		this.mediaHandler = new InterfaceHandle(Preferences.getConfig("MediaInterface"));
		this.bookmarkHandler = new InterfaceHandle(Preferences.getConfig("BookmarkMgmtInterface"));
	}
	
	/*
	 * Get the bookmark management handlers for a certain content reference
	 */
    public final BookmarkProvider[] getBookmarkHandlers(ContentReference contentRef) {
		// Not cached: each call looks up the names for this URI, calls getInstance on each class
		// again and adds the names to registeredNames.
		Object[] instances = instantiateHandlers(bookmarkHandler.getHandlerNames(contentRef.getUri()));
		BookmarkProvider result[] = new BookmarkProvider[instances.length];
		// Copies into a typed array; null entries copy as null, but an instance not of the target
		// type makes System.arraycopy throw ArrayStoreException.
		System.arraycopy(instances, 0, result, 0, instances.length);

		return result;
	}
    
	/*
	 * Get the content handlers for a certain content reference
	 */
    public final ChannelProvider[] getContentHandlers(ContentReference contentRef) {
		Object[] instances = instantiateHandlers(mediaHandler.getHandlerNames(contentRef.getUri()));
		ChannelProvider result[] = new ChannelProvider[instances.length];
		System.arraycopy(instances, 0, result, 0, instances.length);

		return result;
	}
    
	public final MessageHandler[] getMessageHandlers() {
		// The configured value is split on commas without trimming. So "A,B" yields handlers A and
		// B in that order, while "A, B" looks for a class named " B", which fails to load and
		// leaves a null entry.
		if (messageHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("MessageMgmtInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			messageHandlers = new MessageHandler[instances.length];
			System.arraycopy(instances, 0, messageHandlers, 0, instances.length);
		}
		return messageHandlers;
	}

	public final com.lormeno.twintv.data2.interfaces.ServiceListHandler[] getServiceListHandlers() {
		if (serviceListHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("ServiceListMgmtInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			serviceListHandlers = new ServiceListHandler[instances.length];
			System.arraycopy(instances, 0, serviceListHandlers, 0, instances.length);
		}
		return serviceListHandlers;
	}

	public final PersistentStorage[] getPersistentStorageHandlers() {
		if (persistentStorageHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("PersistentStorageInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			persistentStorageHandlers = new PersistentStorage[instances.length];
			System.arraycopy(instances, 0, persistentStorageHandlers, 0, instances.length);
		}
		return persistentStorageHandlers;
	}

	public final ActionLogger[] getLoggingHandlers() {
		if (loggingHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("LoggingInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			loggingHandlers = new ActionLogger[instances.length];
			System.arraycopy(instances, 0, loggingHandlers, 0, instances.length);
		}
		return loggingHandlers;
	}

	public final Entitlements[] getLicensingHandlers() {
		if (licensingHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("LicensingInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			licensingHandlers = new Entitlements[instances.length];
			System.arraycopy(instances, 0, licensingHandlers, 0, instances.length);
		}
		return licensingHandlers;
	}

	/**
	 * As in the other cached getters, the array is reused for this registry's lifetime, so a
	 * changed preference only takes effect after logout replaces the registry.
	 */
	public final com.lormeno.twintv.data2.remote.RemoteDeviceManager[] getRemoteHandlers() {
		if (remoteHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("RemoteInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			remoteHandlers = new com.lormeno.twintv.data2.remote.RemoteDeviceManager[instances.length];
			System.arraycopy(instances, 0, remoteHandlers, 0, instances.length);
		}
		return remoteHandlers;
	}

	public final DiskQuotaSource[] getRecordingHandlers() {
		if (recordingHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("RecordingMgmtInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			recordingHandlers = new DiskQuotaSource[instances.length];
			System.arraycopy(instances, 0, recordingHandlers, 0, instances.length);
		}
		return recordingHandlers;
	}

	public final com.lormeno.twintv.data2.interfaces.ReminderList[] getReminderHandlers() {
		if (reminderHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("ReminderMgmtInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			reminderHandlers = new com.lormeno.twintv.data2.interfaces.ReminderList[instances.length];
			System.arraycopy(instances, 0, reminderHandlers, 0, instances.length);
		}
		return reminderHandlers;
	}

	public final AccountProvider[] getHouseholdHandlers() {
		if (householdHandlers == null) {
			// TODO: "IViewHandler" is to specific?
			String[] buf = Preferences.getString("HouseholdInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			householdHandlers = new AccountProvider[instances.length];
			System.arraycopy(instances, 0, householdHandlers, 0, instances.length);
		}
		return householdHandlers;
	}
	 
	public final RecentSearchHandler[] getRecentSearchHandlers() {
		if (recentSearchHandlers == null) {
			String[] buf = Preferences.getString("RecentSearchMgmtInterface", "IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			recentSearchHandlers = new RecentSearchHandler[instances.length];
			System.arraycopy(instances, 0, recentSearchHandlers, 0, instances.length);
		}
		return recentSearchHandlers;
	}
	
	public final ShareHandler[] getShareHandlers() {
		if (shareHandlers == null) {
			String[] buf = Preferences.getString("ShareInterface","IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			shareHandlers = new ShareHandler[instances.length];
			System.arraycopy(instances, 0, shareHandlers, 0, instances.length);
		}
		return shareHandlers;
	}

    public final RatingHandler[] getRecommendationHandlers() {
		if (recommendationHandlers == null) {
			String[] buf = Preferences.getString("RecommendationInterface","IViewHandler").split(",");
			Object[] instances = instantiateHandlers(buf);
			recommendationHandlers = new RatingHandler[instances.length];
			System.arraycopy(instances, 0, recommendationHandlers, 0, instances.length);
		}
		return recommendationHandlers;
	}

    public final SpeechSearchHandler[] getSpeechSearchHandlers() {
		if (speechSearchHandlers == null) {
			// Unlike the other getters, this one passes null as the second argument and maps a
			// null result to an empty array, so the returned array can be empty.
			String handlerCsv = Preferences.getString("SpeechSearchInterface",null);
			Object[] instances = instantiateHandlers(handlerCsv == null ? new String[0] : handlerCsv.split(","));
			speechSearchHandlers = new SpeechSearchHandler[instances.length];
			System.arraycopy(instances, 0, speechSearchHandlers, 0, instances.length);
		}
		return speechSearchHandlers;
	}

	/**
	 * Names of every class any registry has tried to instantiate; it is static so LogoutTask can
	 * reset them, and being a set it holds each name once however often it is looked up.
	 */
	static Set registeredNames = new HashSet();

	/**
	 * Each name is qualified with this package and must name a class with a public static
	 * no-argument getInstance; the result has one slot per name, in the same order.
	 */
	private static Object[] instantiateHandlers(String names[]) {
		Object handlers[] = new Object[names.length];
		for (int i = 0; i < handlers.length; ++i) {
			try {
			    // Recorded before the lookup, so a name whose class fails to load is still in the
			    // set when LogoutTask tries to reset it.
			    registeredNames.add(names[i] );
				// Invoking with a null receiver works only because getInstance is static; any
				// caught failure is printed and leaves handlers[i] null, so callers that index [0]
				// can get null.
				handlers[i] = Class.forName("com.lormeno.twintv.data2.handlers." + names[i]).getMethod("getInstance").invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return handlers;
	}

	/*
	 * Logout all handler singletons and the general HandlerRegistry instance of this class
	 */
	public static void logout(boolean async) {
		// With async true, the logout and reset run on a new thread and this method returns at
		// once; otherwise they finish on the caller's thread before it returns.
		Runnable runnable = new LogoutTask();
		if(async) {
			new Thread(runnable).start();
		} else {
			runnable.run();
		}
	}
}
