/*
 * Builds the application's runtime model from versioned XML exports: loadOperator2 reads
 * version.txt under the configured roots, caches the matching export, and fills one Session and
 * its Application config. parseXml walks each export with a pull parser and registers every
 * element's object in a shared map keyed by its x attribute. Elements then pick up their children
 * by looking those x keys up through parseChildElements, so a referenced element must appear
 * earlier in the stream than the element that references it. The static contentDir and appDir, set
 * by loadOperator2, give image and license paths to the parse. loadLiveEvents2 later reads a
 * separate live-events export and fills events into channels already present in the Session.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.AppPlatform;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetDetail;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.ContentDetail;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ExtendedCatalog;
import com.lormeno.twintv.data.entities.ExtendedChannel;
import com.lormeno.twintv.data.entities.ExtendedEvent;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.ItemGroup;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.PlatformInfo;
import com.lormeno.twintv.data.entities.Promotion;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data2.model.AppProvider;
import com.lormeno.twintv.data2.model.AssetProvider;
import com.lormeno.twintv.data2.model.Bundle2;
import com.lormeno.twintv.data2.model.ChannelProvider;
import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.ParentalRating;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.model.ProductKind;
import com.lormeno.twintv.data2.model.ScreenConfiguration;
import com.lormeno.twintv.data2.model.TitleBarStyle;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlConfigLoader implements BackendService {
	/**
	 * Shared by the LiveEvent branches of parseXml and loadLiveEvents2; the trailing Z pattern
	 * letter expects a numeric offset such as +0100 after the seconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Set by each loadOperator2 call before any parse; parseXml uses it as the base path for
	 * Product, Asset, Channel, Promotion and App images.
	 */
	private static String contentDir;
	/**
	 * Base path for UiControl images and for the license file read after parsing; in single-root
	 * mode it holds the same value as contentDir.
	 */
	private static String appDir;
	/**
	 * Deferred references: a MenuItem2 key maps to its uiControlsActions string, and an Action key
	 * maps to its actionsScreen string. Both strings are later looked up as x keys in the objects
	 * map, once every file of a load has been parsed.
	 */
	private Map uiControlActions = new HashMap();

	/**
	 * Returns a fully linked Session. The steps are: pick the directories, choose the language,
	 * refresh the cached export when its version changed, parse it, then copy features, resolve
	 * deferred action and screen references, and apply the license properties. Every step after
	 * parsing works on objects that parseXml has already registered.
	 */
	@Override
	public final Session loadOperator2() throws IOException {
		long time = System.currentTimeMillis();

		// One map for the whole load, so in two-root mode the app file can reference x keys that
		// were defined in the content file.
		Map objects = new HashMap();
		// Event to Channel, filled when a Channel lists its LiveEvent children; linkProductItems
		// reads it to attach a Product to an event's channel.
		HashMap mEventChannels = new HashMap();

		// web_root selects single-root mode; otherwise both the content root and the app root must
		// be set, or nothing is parsed at all.
		String updatePath = Preferences.getString("iview.web_root", null);
		String updateContentPath = Preferences.getString("iview.web_content_root", null);

		String updateAppPath = Preferences.getString("iview.web_app_root", null);

		// The "-1" defaults make a first run, with nothing stored, count as changed for any other
		// version text.
		String lastVersion = Preferences.getStringOrDefault("lastVersion", "-1");
		String lastContentVersion = Preferences.getStringOrDefault("lastContentVersion", "-1");
		String lastAppVersion = Preferences.getStringOrDefault("lastAppVersion", "-1");

		// readVersion returns null for a null root, so in each mode the versions of the unused
		// roots are simply null.
		String version = readVersion(updatePath);
		String contentVersion = readVersion(updateContentPath);
		String appVersion = readVersion(updateAppPath);

		// The single root wins when it is set. For example, web_root "/r" with version "7" gives
		// contentDir and appDir both equal to "/r/7".
		if (updatePath != null) {
			contentDir = updatePath + File.separatorChar + version;
			appDir = updatePath + File.separatorChar + version;
		} else {
			contentDir = updateContentPath + File.separatorChar + contentVersion;
			appDir = updateAppPath + File.separatorChar + appVersion;
		}

		// Plain string comparison, so any difference in the version text, including whitespace
		// kept by readVersion, triggers a new download.
		boolean refresh = !lastVersion.equals(version);
		boolean contentRefresh = !lastContentVersion.equals(contentVersion);
		boolean appRefresh = !lastAppVersion.equals(appVersion);

		// The config is attached first because parseXml writes Application-level settings straight
		// into it while walking the file.
		Application config = new Application();
		Session op = new Session();
		op.setConfig(config);

		// These lists stay empty until parseXml fills them; after parsing they are handed to op
		// and config.
		List features = new ArrayList();
		List screens = new ArrayList();
		List camenus = new ArrayList();
		List communities = new ArrayList();
		List catalogs = new ArrayList();
		List channels = new ArrayList();

		// Secure requests read the sxml tree, and loadLanguage2 and loadLiveEvents2 make the same
		// choice, so all reads in one session come from one tree.
		String dir = "xml";
		if( HttpClient2.isSecureRequest()) {
			dir = "sxml";
		}

		// Single-root mode downloads the zip into the cache on a version change and parses the
		// cached copy. Any failure after the language lookup reparses straight from the remote
		// directory; a failed lookup names no file, so it leaves loadOperator2, as exceptions
		// thrown by that fallback do.
		if (updatePath != null) {
			// Stays null until the language lookup succeeds, which is how the catch block tells a
			// failed lookup apart from a later failure.
			String outfile 	= null;
			try {
				String currLang = loadLanguage2(contentDir);
				config.setLanguage(currLang);

				// For a screen that is not extra large and the language en, this gives
				// xml/out_phone_<dpi name>_en.zip.
				outfile =  dir + "/out_" + (DisplayUtils.isXLargeScreen() ? "tablet" : "phone") + "_" + DisplayUtils.getMaxDpiName() + "_" + currLang + ".zip";

				// The version is stored only after storeFile returns, so a failed download leaves
				// the old version in place and the next start tries again.
				if (refresh) {
					storeFile(contentDir, outfile, "");
					Preferences.putString("lastVersion", version);
				}
				String xml = "file://" + getCacheDir() + File.separator + outfile;
				InputStream is2 = HttpClient2.openStream(xml, true, HttpClient2.isSecureRequest());
				try {
					parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
				} finally {
					is2.close();
				}
			} catch (Exception e) {
				// The remote fallback parses into the same lists and map, so anything the failed
				// attempt had already added stays in them.
				if (outfile == null) throw new IOException(e);
				InputStream is2 = HttpClient2.openStream(contentDir + File.separator + outfile, true, HttpClient2.isSecureRequest());
				parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
				is2.close();
			}

		} else if(updateContentPath != null && updateAppPath != null) {
			String outfile 	= null;
			// Marks that the content file went into the lists, so the fallback does not parse it a
			// second time and add duplicate channels, catalogs and screens.
			boolean contentParsed = false;
			try {
				// In two-root mode the language list is read from the app root.
				String currLang = loadLanguage2(appDir);
				config.setLanguage(currLang);

				outfile =  dir + "/out_" + (DisplayUtils.isXLargeScreen() ? "tablet" : "phone") + "_" + DisplayUtils.getMaxDpiName() + "_" + currLang + ".zip";

				// A change in either root downloads both files again; both versions are stored
				// only after both stores succeed.
				if (contentRefresh || appRefresh ) {
					storeFile(contentDir, outfile, "content");
					storeFile(appDir, outfile, "app");

					Preferences.putString("lastContentVersion", contentVersion);
					Preferences.putString("lastAppVersion", appVersion);
				}

				// The content file is parsed before the app file, so references in the app export
				// can resolve against content objects in the shared map.
				String xml = "file://" + getCacheDir() + File.separator + "content/"+ outfile;
				InputStream is2 = HttpClient2.openStream(xml, true, HttpClient2.isSecureRequest());
				parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
				is2.close();
				contentParsed = true;

				xml = "file://" + getCacheDir() + File.separator + "app/"+ outfile;
				is2 = HttpClient2.openStream(xml, true, HttpClient2.isSecureRequest());
				parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
				is2.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Same rule as in single-root mode: if the language could not be chosen there is
				// no file name, so the failure goes up as an IOException.
				if (outfile == null) throw new IOException(e);

				InputStream is2;
				if (!contentParsed) {
					is2 = HttpClient2.openStream(contentDir + File.separator + outfile, true, HttpClient2.isSecureRequest());
					parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
					is2.close();
				}

				// The app file is always parsed again from the remote root, because the failure
				// may have happened during its cached parse.
				is2 = HttpClient2.openStream(appDir + File.separator + outfile, true, HttpClient2.isSecureRequest());
				parseXml(is2, op, config, objects, mEventChannels, features, screens, channels, catalogs, camenus, communities, null);
				is2.close();
			}
		}

        // The device identifier is created once and then kept in preferences across loads.
        if(Preferences.getStringOrDefault("deviceId", null) == null)
            Preferences.putString("deviceId",TwinTVVideoView.getUniqueIdentifier(AppHelper.getAppContext()));

		op.setChannels(channels);
		op.setCatalogs(catalogs);
		op.setCommunities(communities);
		config.setCategories(camenus);
		config.setMenuGroups(screens);

		// Populate features.
		Iterator it = features.iterator();
		// Each parsed Bundle2 is copied into the op feature that has the same Feature value. A
		// parsed bundle with no counterpart in op.getFeatures() is left out of the result.
		while (it.hasNext()) {
			Bundle2 feat = (Bundle2) it.next();
			Iterator itOpFeat = op.getFeatures().iterator();
			while (itOpFeat.hasNext()) {
				Bundle2 feature = (Bundle2) itOpFeat.next();
				if (feature.getFeature().equals(feat.getFeature())) {
					feature.copyFrom(feat);
					break;
				}
			}
		}

		// Resolve the actions of the UI controls and the screens of the actions.
		for (Object key : uiControlActions.keySet()) {
			if (key instanceof MenuItem2) {
				MenuItem2 ctrl = (MenuItem2) key;
				String actionID = (String) uiControlActions.get(ctrl);

				// objects.get returns null for an id that no element registered, so the control
				// ends up with a null action.
				ctrl.setAction((Action)objects.get(actionID));
			} else if (key instanceof Action) {
				Action action = (Action) key;
				String screenID = (String) uiControlActions.get(action);

				action.setScreen((MenuGroup)objects.get(screenID));
			}
		}

		//update features
		List features2 = op.getFeatures();

		InputStream is = null;
		try {
			new StringBuilder("Reading licensed features file from: ").append(appDir).append(File.separator).append(config.getLicenseFileName());
			is = HttpClient2.openStream(appDir + File.separator + config.getLicenseFileName(), false, false);
			if (is != null) {
				Properties properties = new Properties();
				properties.load(is);

				Iterator it2 = features2.iterator();
				while (it2.hasNext()) {
					Bundle2 f = (Bundle2) it2.next();
					f.setCondition(properties.getProperty(f.getFeature().name() + ".condition"));
					f.setEnabled("enabled".equals(properties.getProperty(f.getFeature().name() + ".status")));
					new StringBuilder("Feature read: ").append(f.toString());
				}
			}
		} catch (Exception e) {
			// Any failure while opening or reading the license turns every feature off. A null
			// stream skips both branches and leaves the features as they were.
			e.printStackTrace();

			Iterator it2 = features2.iterator();
			while (it2.hasNext()) {
				Bundle2 f = (Bundle2) it2.next();
				f.setEnabled(false);
			}
		}
		finally {
			if(is != null) is.close();
		}

		op.setFeatures(features2);

		new StringBuilder("<<<IViewXMLBackendService.loadOperator() STARTUP parsing ttook ").append(System.currentTimeMillis() - time).append("/").append(System.currentTimeMillis() - Splash.startTime).append(" ms.");
		Splash.logStartupTime("  loadOperator() took " + (System.currentTimeMillis() - time));
		return op;
	}

	/**
	 * Dispatches on each start tag by name. Branches for elements with children call
	 * parseChildElements, which consumes everything up to the matching end tag, so nested tags are
	 * only treated as references and are never parsed as definitions. A malformed document stops
	 * the walk, but objects registered so far stay in the map; other runtime exceptions propagate
	 * to the caller.
	 */
	private void parseXml(InputStream is, Session op, Application config, Map objects, Map mEventChannels, List features, List screens, List channels, List catalogs, List categories, List communities, MenuGroup defaultMenuGroup)
			throws IOException {

		try {
			long time = System.currentTimeMillis();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// A null encoding lets the parser detect the encoding from the stream itself.
			xpp.setInput(is, null);

			// Tracks the most recent TNavigatorScrn screen. A later screen that has no menu, OK,
			// options or popup actions of its own inherits them from it, so such a screen needs a
			// navigator screen earlier in the file.
			MenuGroup currentMenuGroup = defaultMenuGroup;
			int eventtype = xpp.getEventType();

			while (eventtype != XmlPullParser.END_DOCUMENT) {
				if (eventtype == XmlPullParser.START_TAG) {

					String nodeName = xpp.getName();
					// x is the key the element is registered under and the value other elements
					// use to reference it; id is only passed on to the created objects.
					String id = xpp.getAttributeValue(null, "id");
					String x = xpp.getAttributeValue(null, "x");

					if (nodeName.equals("Application")) {
						String name = xpp.getAttributeValue(null, "name");
						String type = xpp.getAttributeValue(null, "applicationType");
						String license = xpp.getAttributeValue(null,
								"lormenoModuleLicense");
						String anonymousUsageAllowedStr = xpp.getAttributeValue(null, "anonymousUsageAllowed");
						// Boolean.parseBoolean is true only for "true" in any case, so a missing
						// attribute means guest login is off.
						boolean anonymousUsageAllowed = Boolean.parseBoolean(anonymousUsageAllowedStr);

						config.setAppName(name);
						config.setGuestLoginEnabled(anonymousUsageAllowed);
						config.setLicenseFileName(license);

						Map relations = parseChildElements(xpp, objects);
						// When no AnonymousCommunity children are present, the list passed here is
						// null.
						config.setAnonymousCommunities((List) relations
								.get("AnonymousCommunity"));

					} else if (nodeName.equals("UiControl")) {
						String name = xpp.getAttributeValue(null, "name");
						String title = xpp.getAttributeValue(null, "title");
						String tiKey = xpp.getAttributeValue(null, "condition");
						String uiControlsActionsStr = xpp.getAttributeValue(null, "uiControlsActions");

						MenuItem2 ctrl = new MenuItem2(id, name, title, tiKey);
						// The uiControlsActions value is resolved after all files are parsed, so
						// the action it names may appear later in the file, or in the other file.
						uiControlActions.put(ctrl, uiControlsActionsStr);
						objects.put(x, ctrl);

						Image img = null;
						img = parseImage(xpp, "image", appDir);
						ctrl.setImage(img);
						img = parseImage(xpp, "selectedImage", appDir);
						ctrl.setSelectedImage(img);

					} else if (nodeName.equals("Product")) {
						String name = xpp.getAttributeValue(null, "name");
						String title = xpp.getAttributeValue(null, "title");
						String longDescription = parseLongDescription(xpp);
						ProductKind productKind = null;
						try {
							// The attribute is lower-cased before the enum lookup. A missing
							// attribute gives unknown, and so does a name with no matching
							// constant, through the catch.
							productKind = xpp.getAttributeValue(null, "productKind") != null ? ProductKind.valueOf(xpp.getAttributeValue(null, "productKind").toLowerCase()) : ProductKind.unknown;
						} catch (Exception e) {
							e.printStackTrace();
							productKind = ProductKind.unknown;
						}

						Product product = new Product(id, name, title, longDescription, productKind);
						objects.put(x, product);
						config.addProduct(product);
						Image img = null;
						img = parseImage(xpp, "image", contentDir);
						product.setImage(img);

						Map relations = parseChildElements(xpp, objects);
						List items = (List) relations.get("Item");
						// Items can be null when the product has no Item children;
						// linkProductItems accepts null.
						product.setItems(items);

						// zorgen dat items van de product ook in de
						// product verwijzen.
						linkProductItems(product, items, mEventChannels);

					} else if (nodeName.equals("Feature")) {
						String name = xpp.getAttributeValue(null, "name");
						String type = xpp.getAttributeValue(null, "featureType");

						try {
							// Feature.valueOf throws IllegalArgumentException for an unknown name,
							// which is logged, and NullPointerException when featureType is
							// missing, which goes to the generic catch. Either way the bundle is
							// not registered, and any references to it are dropped.
							Bundle2 bundle = new Bundle2(id, Feature.valueOf(type));
							features.add(bundle);

							objects.put(x, bundle);

						} catch (IllegalArgumentException ex) {
							//log execption
							Log.e("TWINTV", "FeatureType: " + type + " for name: " + name + "is not correct or is unkown");
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (nodeName.equals("Action")) {
						String name = xpp.getAttributeValue(null, "name");
						String key = xpp.getAttributeValue(null, "keyEventCode");
						String isSelState = xpp.getAttributeValue(null, "stateType");
						String seltype = xpp.getAttributeValue(null, "selectionState");
						String command = xpp.getAttributeValue(null, "action");
						String log = xpp.getAttributeValue(null, "log");
						String uiControlsActionsStr = xpp.getAttributeValue(null, "actionsScreen");

						RemoteKey remoteKey = null;
						KeyAction keyAction = null;
						ItemType type = null;
						try {
							// A missing keyEventCode makes toUpperCase throw, and the catch leaves
							// remoteKey null; a null command does the same to keyAction.
							remoteKey = RemoteKey.valueOf(key.toUpperCase());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A stateType of "None" means no ItemType is set at all; otherwise
						// selectionState is upper-cased and looked up in the enum.
						if (!"None".equals(isSelState)) {
							try {
								type = seltype != null ? ItemType.valueOf(seltype.toUpperCase()) : null;
							} catch (Exception e) {
								e.printStackTrace();
								type = null;
							}
						}

						try {
							keyAction = KeyAction.valueOf(command.toUpperCase());
						} catch (Exception e) {
							e.printStackTrace();
						}

						boolean logActionInAM = Boolean.parseBoolean(log);

						Action action = new Action(id, name, remoteKey, type, keyAction, logActionInAM);
						// The actionsScreen value is kept for resolution after parsing;
						// loadOperator2 casts the object it finds to MenuGroup.
						uiControlActions.put(action, uiControlsActionsStr);
						objects.put(x, action);

						Map relations = parseChildElements(xpp, objects);
						List catalogs2 = (List) relations.get("Catalog");
						if (catalogs2 != null && catalogs2.size() > 0) {
							// Only the first Catalog child becomes the action's content; any
							// further ones are ignored.
							action.setContent((Catalog) catalogs2.get(0));
						}

					} else if (nodeName.equals("Screen")) {
						String type = xpp.getAttributeValue(null, "screenType");
						String name = xpp.getAttributeValue(null, "name");

						MenuGroup group = new MenuGroup(id, name, type);
						objects.put(x, group);

						// screenType must be present, since it is compared here without a null
						// check.
						if (type.equals("TNavigatorScrn")) {
							// default screen
							currentMenuGroup = group;
						}

						List okActions = new ArrayList();
						List popupActions = new ArrayList();
						List optionItems = new ArrayList();
						List menuItems = new ArrayList();

						Map relations = parseChildElements(xpp, objects);

						List actions = (List) relations.get("Action");
						if (actions != null) {
							Iterator itActions = actions.iterator();
							while (itActions.hasNext()) {
								Action action = (Action) itActions.next();

								// OK actions are collected. An OPTIONS or MENU action replaces the
								// option or menu list with the items of its content catalog, so
								// the last such action wins, and that action needs a Catalog
								// child. POPUPITEM commands are collected separately.
								if (action.getGroup() == RemoteKey.OK) {
									okActions.add(action);
								}

								if (action.getGroup() == RemoteKey.OPTIONS) { //options
									optionItems = action.getContent().loadItems();
								}
								if (action.getGroup() == RemoteKey.MENU) { //menu
									menuItems = action.getContent().loadItems();
								}
								// popup
								if (action.getCommand() == KeyAction.POPUPITEM) {
									popupActions.add(action);
								}
							}

						}
						List screenConfigurations = (List) relations
								.get("ScreenConfiguration");
						if (screenConfigurations != null
								&& screenConfigurations.size() > 0) {
							group.setScreenConfiguration((ScreenConfiguration) screenConfigurations
									.get(0));
						}

						// A navigator screen keeps its own lists even when they are empty. Any
						// other screen falls back to the current navigator's list for each list it
						// lacks; for example, a screen whose only action is bound to a different
						// key inherits the navigator's menu items, OK actions, options and popups.
						if (type.equals("TNavigatorScrn")) {
							group.setMenuItems(menuItems);
							group.setActions(okActions);
							group.setOptionItems(optionItems);
						} else {
							group.setMenuItems(menuItems.size() > 0 ? menuItems : currentMenuGroup.getMenuItems());
							group.setActions(okActions.size() > 0 ? okActions : currentMenuGroup.getActions());
							group.setOptionItems(optionItems.size() > 0 ? optionItems : currentMenuGroup.getOptionItems());
							if (popupActions.size() <= 0) {
								popupActions = currentMenuGroup.getPopupActions();
							}
						}

						group.setPopupActions(popupActions);
						screens.add(group);
					} else if (nodeName.equals("ScreenConfiguration")) {
						String showFreeDiskSpace = xpp.getAttributeValue(null, "showFreeDiskSpace");
						String showFilterIcon = xpp.getAttributeValue(null, "showFilterIcon");
						String titleBarStyleStr = xpp.getAttributeValue(null, "titleBarStyle");

						// ScreenTitle is used when titleBarStyle is missing or names no constant;
						// the two boolean flags default to false.
						TitleBarStyle style = TitleBarStyle.ScreenTitle;
						if (titleBarStyleStr != null) {
							try {
								style = TitleBarStyle.valueOf(titleBarStyleStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						objects.put(x, new ScreenConfiguration(id, style,
								Boolean.parseBoolean(showFreeDiskSpace),
								Boolean.parseBoolean(showFilterIcon)));

					} else if (nodeName.equals("Asset")) {
						String name = xpp.getAttributeValue(null, "name");
						String contentReference = xpp.getAttributeValue(null, "contentReference");
						// The literal text "null" in contentReference is treated the same as a
						// missing attribute.
						if ("null".equals(contentReference)) {
							contentReference = null;
						}
						String assetTitle = xpp.getAttributeValue(null, "title");
						boolean needsEntitlement = Boolean.parseBoolean(xpp.getAttributeValue(null, "needsEntitlement"));
						Asset asset = new Asset(id, assetTitle, null, needsEntitlement);
						asset.setLink(contentReference);

						String actors 		= xpp.getAttributeValue(null, "actors");	
						String directors 	= xpp.getAttributeValue(null, "directors");	
						String year 		= xpp.getAttributeValue(null, "year");	
						String country 		= xpp.getAttributeValue(null, "countryOfOrigin");	

						String longDescription = parseLongDescription(xpp);
						String durationStr = xpp.getAttributeValue(null, "duration");
						// A missing duration becomes 5400; a non-numeric value throws
						// NumberFormatException, which this method does not catch.
						int duration = (durationStr==null?5400:Integer.parseInt(durationStr));
						String url = xpp.getAttributeValue(null, "url");
						if(url == null) {
							url = Preferences.getString("iview.default_asset_url", "http://10.10.12.11/hls/movie4/movie4_multi.m3u8");
						}

						// Builds the year-and-country label: year Y and country C give "Y, C",
						// only C gives "C", and neither gives "".
						if(year == null) {
							year = "";
						}
						if(country != null) {
							if(year.length() > 0) {
								year += ", ";
							}		
							year += country;
						}						

						asset.setDetails(null, actors, directors, longDescription, duration, year, url, 12,
								null, null, null);

						Image img = parseImage(xpp, "image", contentDir);
						asset.setImage(img);

						// Assets are only registered here; they reach the model when a catalog,
						// product or provider references their x.
						objects.put(x, asset);

					} else if (nodeName.equals("Channel")) {
						String contentReference = xpp.getAttributeValue(null, "contentReference");
						String title = xpp.getAttributeValue(null, "title");
						String longDescription = parseLongDescription(xpp);
						String name = xpp.getAttributeValue(null, "name");
						String urlOTT = xpp.getAttributeValue(null, "urlOTT");
						boolean needsWatchEntitlement = Boolean.parseBoolean(xpp.getAttributeValue(null, "needsWatchEntitlement"));
						boolean catchUpEnabled = Boolean.parseBoolean(xpp.getAttributeValue(null, "catchupTVEnabled"));
						boolean pauseTVEnabled = Boolean.parseBoolean(xpp.getAttributeValue(null, "restartTVEnabled"));
						boolean recordingEnabled = Boolean.parseBoolean(xpp.getAttributeValue(null, "recordingEnabled"));
						// The channel counts as radio only when the content attribute is exactly
						// "Radio".
						boolean radioEnabled = "Radio".equals(xpp.getAttributeValue(null, "content"));
						Channel channel = new Channel(id, name, title, urlOTT, needsWatchEntitlement, catchUpEnabled, pauseTVEnabled, recordingEnabled, radioEnabled, longDescription);
						channel.setLink(contentReference);
						Image img = null;
						img = parseImage(xpp, "image", contentDir);
						channel.setImage(img);

						Map relations = parseChildElements(xpp, objects);

						//check for parental blocking rules
						List restrictions = (List) relations.get("ParentalRating");
						// Any registered ParentalRating child marks the channel as restricted. A
						// restricted channel is neither registered nor added to channels, so every
						// later reference to its x is dropped.
						boolean restricted = false;
						Iterator rr = null;
						if (restrictions != null)
							for (rr = restrictions.iterator(); rr.hasNext();) { 
								rr.next();
								restricted = true;
							}

						if (!restricted) {
							objects.put(x, channel);

							// events
							List events = (List) relations.get("LiveEvent");
							channel.setEvents(events);
							if (events != null) {
								Iterator ite = events.iterator();
								while (ite.hasNext()) {
									Event event = (Event) ite.next();
									// Records each event's channel so that a Product parsed later
									// can attach itself to the event through linkProductItems; a
									// Product that comes before the channel finds no entry.
									mEventChannels.put(event, channel);
								}
							}

							// Contracts.
							List contracts = (List) relations.get("Contract");
							if (contracts != null && contracts.size() > 0) {
								// Only the first Contract child is used. ChannelProvider later
								// fills in its main contract when this is left null.
								channel.setContract((Contract) contracts.get(0));
							}

							channels.add(channel);
						}

					} else if (nodeName.equals("Catalog")) {
						String contentReference = xpp.getAttributeValue(null, "contentReference");
						String name = xpp.getAttributeValue(null, "name");
						String title = xpp.getAttributeValue(null, "title");
						String type = xpp.getAttributeValue(null, "catalogType");
						boolean isvisible =
								Boolean.parseBoolean(xpp.getAttributeValue(null, "hideIfEmpty"));
						String msgIfEmptyCatalog = xpp.getAttributeValue(null, "messageIfEmpty");
						boolean expanded = Boolean.parseBoolean(xpp.getAttributeValue(null, "expandIntoParentCatalog"));
						String datasource = xpp.getAttributeValue(null, "featureDependency");
						// featureDependency maps to a Feature constant; when it is missing or
						// unknown, the catalog keeps Feature.none.
						Feature feature = Feature.none;
						if (datasource != null) {
							try {
								feature = Feature.valueOf(datasource);
							} catch (IllegalArgumentException ex) {
								//log execption
								Log.e("TWINTV", "FeatureType: [" + datasource + "] for name: [" + name + "] is not correct or is unkown");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						Catalog catalog = new Catalog(id, name, title, type);
						catalog.setLink(contentReference);
						catalog.setVisible(isvisible);
						catalog.setPlaceholderText(msgIfEmptyCatalog);
						catalog.setExpandable(expanded);
						catalog.setDataSource(feature);
						objects.put(x, catalog);

						Map relations = parseChildElements(xpp, objects);

						// catalogType must be present. Targeted catalogs keep their Item
						// references as related items, while other catalogs keep them as items,
						// and only when at least one Item child exists.
						if (type.equals("TargetedItemsCatalog")) {
							catalog.setRelatedItems((List) relations.get("Item"));
						} else {
							List items = (List) relations.get("Item");
							if (items != null) {
								items.removeAll(Collections.singleton(null));
								catalog.setItems(items);
							}
						}

						catalogs.add(catalog);

					} else if (nodeName.equals("Community")) {
						String name = xpp.getAttributeValue(null, "name");
						String language = xpp.getAttributeValue(null, "defaultLanguage");
						String supportNumber = xpp.getAttributeValue(null, "phoneSupport");

						boolean anonymous = Boolean.parseBoolean(xpp.getAttributeValue(null, "anonymous"));
						String anonymousUsername = xpp.getAttributeValue(null, "anonymousUsername");
						String anonymousPassword = xpp.getAttributeValue(null, "anonymousPassword");

						Community community = new Community(id, name, language, supportNumber);
						community.setAnonymousCredentials(anonymous, anonymousUsername, anonymousPassword);
						objects.put(x, community);

						Map contents = parseChildElements(xpp, objects);
						// Null when the community has no Catalog children.
						community.setCatalogs((List) contents.get("Catalog"));

						communities.add(community);

					} else if (nodeName.equals("Operator")) {
						op.setOperatorName(xpp.getAttributeValue(null, "name"));

					} else if (nodeName.equals("Category")) {
						String dvbGenre = xpp.getAttributeValue(null, "dvbGenre");
						String tvaGenre = xpp.getAttributeValue(null, "tvaGenre");
						String cat_name = xpp.getAttributeValue(null, "title");
						String externalIdsStr = xpp.getAttributeValue(null, "externalIds");

						// Categories without externalIds are skipped entirely. The list is split
						// on commas without trimming, so "a, b" gives "a" and " b", and
						// Arrays.asList makes it fixed-size.
						if (externalIdsStr != null && externalIdsStr.length() > 0) {
							List externalIds = Arrays.asList(externalIdsStr.split(","));
							ItemGroup cat = new ItemGroup(id, dvbGenre, tvaGenre, cat_name, externalIds);
							objects.put(x, cat);
							categories.add(cat);
						}
					} else if (nodeName.equals("ScreenLanguageConfiguration")) {
						// One attribute is read per TextKey constant, in declaration order, so
						// array index i matches TextKey.values()[i]. Missing keys stay null, and
						// backslashes are removed, so it\'s becomes it's.
						String[] screenLanguageKeys = new String[TextKey.values().length];
						for (int i = 0; i < TextKey.values().length; i++) {
							screenLanguageKeys[i] = xpp.getAttributeValue(null, TextKey.values()[i].toString());
							if (screenLanguageKeys[i] != null) {
								screenLanguageKeys[i] = screenLanguageKeys[i].replace("\\", "");
							}
						}
						config.setScreenLanguageTexts(screenLanguageKeys);

					} else if (nodeName.equals("Configuration")) {
						// Both polling intervals use -1 for a missing attribute; a non-numeric
						// value throws NumberFormatException out of this method.
						String eventBlockingPollingInterval = xpp.getAttributeValue(null, "eventBlockingPollingInterval");
						if (eventBlockingPollingInterval != null) {
							config.setEventBlockingPollingInterval(Integer.parseInt(eventBlockingPollingInterval));
						} else {
							config.setEventBlockingPollingInterval(-1);
						}

						String messagePollingInterval = xpp.getAttributeValue(null, "messagePollingInterval");
						if (messagePollingInterval != null) {
							config.setMessagePollingInterval(Integer.parseInt(messagePollingInterval));
						} else {
							config.setMessagePollingInterval(-1);
						}

						String supportedLanguages = xpp.getAttributeValue(null, "supportedLanguages");
						// splitList returns an empty list when the attribute is missing, never
						// null.
						config.setLanguages(splitList(supportedLanguages, ","));


						String defaultLanguage = xpp.getAttributeValue(null, "defaultLanguage");
						config.setDefaultLanguage(defaultLanguage);

						String channelTitlesVisibleStr = xpp.getAttributeValue(null, "channelTitlesVisible");
						config.setChannelTitlesVisible(Boolean.parseBoolean(channelTitlesVisibleStr));

						String eventTitlesCapitalizedStr = xpp.getAttributeValue(null, "eventTitlesCapitalized");
						config.setEventTitlesCapitalized(Boolean.parseBoolean(eventTitlesCapitalizedStr));

						String actionMenuTimeout = xpp.getAttributeValue(null, "actionMenuTimeout");
						config.setActionMenuTimeout(actionMenuTimeout == null ? -1 : Integer.parseInt(actionMenuTimeout));

						String enableIViewTransactionStr = xpp.getAttributeValue(null, "enableIViewTransaction");
						boolean enableTransaction = Boolean.parseBoolean(enableIViewTransactionStr);

						// geo locatie
						String enableIViewGeoBlockingStr = xpp.getAttributeValue(null, "enableIViewGeoBlocking");
						boolean enableGeoBlocking = Boolean.parseBoolean(enableIViewGeoBlockingStr);

						String enableIViewBookmarksStr = xpp.getAttributeValue(null, "enableIViewBookmarks");
						boolean enableBookmarks = Boolean.parseBoolean(enableIViewBookmarksStr);

						String enableIViewPlaybackSessionsStr = xpp.getAttributeValue(null, "enableIViewPlaybackSessions");
						boolean enablePlaybackSessions = Boolean.parseBoolean(enableIViewPlaybackSessionsStr);

						String enableIViewLoggingStr = xpp.getAttributeValue(null, "enableIViewLogging");
						boolean enableLogging = Boolean.parseBoolean(enableIViewLoggingStr);

						config.setTransactionLoggingEnabled(enableTransaction);
						config.setGeoBlockingEnabled(enableGeoBlocking);
						config.setBookmarksEnabled(enableBookmarks);
						config.setPlaybackSessionsEnabled(enablePlaybackSessions);
						config.setLogEventsEnabled(enableLogging);

						String authenticateMode = xpp.getAttributeValue(null, "authenticateMode");
						// The authenticate mode is only overwritten when the attribute is present,
						// so the config keeps its previous value otherwise.
						if (authenticateMode != null) {
							config.setAuthenticateMode(authenticateMode);
						}

						Map relations = parseChildElements(xpp, objects);
						// Each relation below takes only the first registered reference, and
						// leaves the config value unchanged when the tag is absent or all of its
						// references were dropped.
						List startscreen = (List) relations.get("StartScreen");
						if (startscreen != null && startscreen.size() > 0) {
							config.setStartScreen((MenuGroup) startscreen.get(0));
						}
						List startCatalog = (List) relations.get("StartCatalog");
						if (startCatalog != null && startCatalog.size() > 0) {
							config.setStartCatalog((Catalog)startCatalog.get(0));
						}

						List operatorserviceList = (List) relations.get("OperatorServiceLists");
						if (operatorserviceList != null && operatorserviceList.size() > 0) {
							config.setChannelRoot((Catalog) operatorserviceList.get(0));
						}

						List searchResultsScreen = (List) relations.get("SearchResultsScreen");
						if (searchResultsScreen != null && searchResultsScreen.size() > 0) {
							config.setSearchResultsScreen((MenuGroup) searchResultsScreen.get(0));
						}

						// AppStoreCatalog
						List appStoreCatalog = (List) relations.get("AppStore");
						if (appStoreCatalog != null && appStoreCatalog.size() > 0) {
							config.setAppRoot((Catalog) appStoreCatalog.get(0));
						}

						// VODCatalog
						List vodCatalog = (List) relations.get("VODCatalog");
						if (vodCatalog != null && vodCatalog.size() > 0) {
							config.setVodCatalog((Catalog) vodCatalog.get(0));
						}

						// SearchResultsAction
						List searchResultsAction = (List) relations.get("SearchResultsAction");
						if (searchResultsAction != null && searchResultsAction.size() > 0) {
							config.setSearchResultsAction((Action) searchResultsAction.get(0));
						}

						//FilterPopupCatalog
						List filterPopupCatalog = (List) relations.get("FilterPopupCatalog");
						if (filterPopupCatalog != null && filterPopupCatalog.size() > 0) {
							config.setFilterPopupCatalog((Catalog) filterPopupCatalog.get(0));
						}

					} else if (nodeName.equals("LiveEvent")) {
						try {

							String name = xpp.getAttributeValue(null, "name");

							// Only events with needsWatchEntitlement true are created. Other
							// events are never registered, so channels that list them simply lose
							// those references.
							if (Boolean.parseBoolean(xpp.getAttributeValue(null, "needsWatchEntitlement"))) {
								String start = xpp.getAttributeValue(null, "start");
								String end = xpp.getAttributeValue(null, "end");
								// A missing or badly formatted start or end throws inside the try,
								// and that single event is skipped.
								Date startdate = dateFormat.parse(start);
								Date enddate = dateFormat.parse(end);
								// Time.set takes epoch milliseconds, so the event keeps the
								// instant from the parsed offset timestamp.
								Time s = new Time();
								s.set(startdate.getTime());
								Time e = new Time();
								e.set(enddate.getTime());
								Event event = new Event(id, name, s, e);
								objects.put(x, event);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (nodeName.equals("Promotion")) {
						String name = xpp.getAttributeValue(null, "name");
						String title = xpp.getAttributeValue(null, "title");
						String longDescription = parseLongDescription(xpp);

						Image image = parseImage(xpp, "image", contentDir);
						Map relations = parseChildElements(xpp, objects);
						List items = (List) relations.get("Item");
						if (items != null) {
							// Nulls are already removed by parseChildElements; after this,
							// items.get(0) is the first resolved Item reference.
							items.removeAll(Collections.singleton(null));
						}

						if (items != null && items.size() > 0) {
							ContentItem2 item = (ContentItem2) items.get(0);
							ContentItem2 promotionContent = null;

							// The first matching type check decides the wrapper. If no check
							// matches, null is registered under x, and references to it are
							// dropped by parseChildElements.
							if (item instanceof ContentItem3)
								promotionContent = new ContentDetail(name,
										title, longDescription, image,
										(ContentItem3) item);
							else if (item instanceof Asset)
								promotionContent = new AssetDetail(name, title,
										longDescription, image, (Asset) item);
							else if (item instanceof Channel)
								promotionContent = new ExtendedChannel(name,
										title, longDescription, image,
										(Channel) item);
							else if (item instanceof Catalog)
								promotionContent = new ExtendedCatalog(name,
										title, longDescription, image,
										(Catalog) item);
							else if (item instanceof Event)
								promotionContent = new ExtendedEvent(name,
										title, longDescription, image,
										(Event) item);

							objects.put(x, promotionContent);
						} else {
							// Without a resolvable Item, a plain Promotion carries just the title,
							// description and image.
							Promotion promotion = new Promotion(id, name, title);
							promotion.setDescription(longDescription);
							promotion.setImage(image);
							objects.put(x, promotion);
						}

					} else if (nodeName.equals("App")) {
						String name 		= xpp.getAttributeValue(null, "name");
						String title 		= xpp.getAttributeValue(null,   "title");
						String longDesc 	= parseLongDescription(xpp);
						boolean needsEntitlement = Boolean.parseBoolean(xpp.getAttributeValue(null, "needsEntitlement"));
						Image image = parseImage(xpp, "image", contentDir);
						Map relations = parseChildElements(xpp, objects);
						List subItems = (List) relations.get("AppImplementation");
						if (subItems != null) {
							Iterator itSubItem = subItems.iterator();
							while (itSubItem.hasNext()) {
								PlatformInfo platformInfo = (PlatformInfo) itSubItem.next();
								// Only Android and HTML implementations are kept. An App left with
								// none, or one with no AppImplementation children at all, is never
								// registered.
								if (AppPlatform.Android != platformInfo.getPlatform() && AppPlatform.HTML != platformInfo.getPlatform()) {
									itSubItem.remove();
								}
							}

							// if there are appimplementations left, continue parsing...
							if(subItems.size() > 0) {

								ContentItem3 item = new ContentItem3(id, title, name, longDesc, needsEntitlement);
								item.setSubItems(subItems);
								item.setImage(image);

								objects.put(x, item);

								List category = (List) relations.get("Contract");
								if (category != null && category.size() > 0) {
									// The first Contract child becomes the app's category;
									// AppProvider later fills in its main contract when this is
									// left null.
									item.setCategory((Contract) category.get(0));
								}
							}
						}
					} else if (nodeName.equals("AppImplementation")) {
						String  platformStr		= xpp.getAttributeValue(null, 	"appImplementationType");
						String  url 			= xpp.getAttributeValue(null, 	"url");
						try {
							// A PlatformInfo that cannot be built is not registered, so the App
							// that references it loses that implementation.
							PlatformInfo platformInfo	= new PlatformInfo(url, platformStr);
							objects.put(x, platformInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (nodeName.equals("Contract")) {
						String  name		= xpp.getAttributeValue(null, 	"name");
						Contract contract	= new Contract(id, name);
						objects.put(x, contract);

						Map 	relations 				= parseChildElements(xpp, objects);
						List 	allowedCommunities 		= (List) relations.get("AllowedCommunity");
						List 	blockedCommunities 		= (List) relations.get("BlockedCommunity");

						// Either list is null when the contract has no children of that kind.
						contract.setAllowedCommunities(allowedCommunities);
						contract.setExcludedCommunities(blockedCommunities);
					} else if (nodeName.equals("AssetProvider")) {
						String name = xpp.getAttributeValue(null, "name");
						AssetProvider provider = new AssetProvider(id, name);
						objects.put(x, provider);

						Map relations = parseChildElements(xpp, objects);

						List mainContractContainer	= (List) relations.get("MainContract");
						if(mainContractContainer != null && mainContractContainer.size() > 0) {
							provider.setMainContract((Contract)mainContractContainer.get(0));
						}

						List contractsContainer 	= (List) relations.get("Contract");
						// Contracts are keyed by getKey(), so a second contract with the same key
						// replaces the first. The map is handed over only when Contract children
						// exist.
						Map contracts				= new HashMap(); 
						if(contractsContainer != null)
						{
							Iterator itContracts = contractsContainer.iterator();
							Contract contract;
							while(itContracts.hasNext()) {
								contract = (Contract) itContracts.next();

								String key = contract.getKey();
								contracts.put(key, contract);
							}

							provider.setContracts(contracts);
						}

						op.addAssetProvider(provider);

						List assets = (List)relations.get("Asset");

						// zorgen dat assets contract->assetprovider contract mee krijgen..
						if(assets != null) {
							Iterator itAssets = assets.iterator();
							while(itAssets.hasNext()) {
								Asset asset = (Asset) itAssets.next();
								// Assets that have no contract of their own inherit the provider's
								// main contract, which may itself be null.
								if(asset.getContract() == null) {
									asset.setContract(provider.getMainContract());
								}
							}
						}
					} else if (nodeName.equals("AppProvider")) {
						String name = xpp.getAttributeValue(null, "name");
						AppProvider provider = new AppProvider(id, name);
						objects.put(x, provider);

						Map relations = parseChildElements(xpp, objects);

						List mainContractContainer	= (List) relations.get("MainContract");
						if(mainContractContainer != null && mainContractContainer.size() > 0) {
							provider.setMainContract((Contract)mainContractContainer.get(0));
						}

						List contractsContainer 	= (List) relations.get("Contract");
						Map contracts				= new HashMap(); 
						if(contractsContainer != null)
						{
							Iterator itContracts = contractsContainer.iterator();
							Contract contract;
							while(itContracts.hasNext()) {
								contract = (Contract) itContracts.next();

								String key = contract.getKey();
								contracts.put(key, contract);
							}

							provider.setContracts(contracts);
						}

						op.addAppProvider(provider);

						List apps = (List)relations.get("App");

						if(apps != null) {
							Iterator itApps = apps.iterator();
							while(itApps.hasNext()) {
								ContentItem3 app = (ContentItem3) itApps.next();
								// zorgen dat Apps contract->appprovider contract mee krijgen..
								if(app!= null && app.getCategory() == null) {
									app.setCategory((Contract)provider.getMainContract());
								}
							}
						}
					} 
					
					else if (nodeName.equals("ChannelProvider")) {
						String name = xpp.getAttributeValue(null, "name");
						ChannelProvider provider = new ChannelProvider(id, name);
						objects.put(x, provider);

						Map relations = parseChildElements(xpp, objects);

						List mainContractContainer 	= (List) relations.get("MainContract");
						if(mainContractContainer != null && mainContractContainer.size() > 0) {
							provider.setMainContract((Contract)mainContractContainer.get(0));
						}

						List contractsContainer 	= (List) relations.get("Contract");
						Map contracts				= new HashMap(); 
						if(contractsContainer != null)
						{
							Iterator itContracts = contractsContainer.iterator();
							Contract contract;
							while(itContracts.hasNext()) {
								contract = (Contract) itContracts.next();
								String key = contract.getKey();
								contracts.put(key, contract);
							}
						}
						// Unlike the other providers, a ChannelProvider always gets a contract
						// map, even when it is empty.
						provider.setContracts(contracts);

						op.addChannelProvider(provider);

						// Restricted channels were never registered, so they do not appear in this
						// list and do not inherit the main contract.
						List originalChannels = (List)relations.get("Channel");

						if(originalChannels != null) {
							Iterator itChannels = originalChannels.iterator();
							while(itChannels.hasNext()) {
								Channel channel = (Channel) itChannels.next();

								if(channel.getContract() == null) {
									channel.setContract(provider.getMainContract());
								}
							}
						}
					} else if (nodeName.equals("SystemMessage")) {
						String title = xpp.getAttributeValue(null, "title");
						String description = xpp.getAttributeValue(null, "description");
						String externalIdsStr = xpp.getAttributeValue(null, "externalIds");

						// As with Category, a message without externalIds is dropped and the ids
						// are not trimmed.
						if (externalIdsStr != null && externalIdsStr.length() > 0) {
							List externalIds = Arrays.asList(externalIdsStr.split(","));
							config.addSystemMessage(new Payload(title, description, externalIds));
						}
					} else if (nodeName.equals("ParentalRating")) {
						String name = xpp.getAttributeValue(null, "name");
						String ranking = xpp.getAttributeValue(null, "ranking");

						// A missing ranking becomes 18. Registering the rating is what lets a
						// Channel that references it count as restricted.
						objects.put(x, new ParentalRating(id, name, ranking == null ? 18 : Integer.parseInt(ranking)));

					} else if (nodeName.equals("License") ||
							nodeName.equals("Asset") ||
							nodeName.equals("TwinTV") ||
							nodeName.equals("TwinTV-Operator") ||
							nodeName.equals("HelpItem")) {
						// ignore for now
					}
					else {
						// Unknown tags are only logged, and the walk carries on with the next
						// event.
						new RuntimeException("Unsupported class:" + nodeName).printStackTrace();  
					}
				}
				eventtype = xpp.next();
			}
			new StringBuilder("Parsing XML took ").append(System.currentTimeMillis() - time).append(" ms.");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the session language from the TwinTV-languages element of out_languages.xml. If the
	 * document has no such element, currLang stays null and the final toLowerCase throws. An empty
	 * supported list makes get(0) throw. Both failures reach loadOperator2 before a file name is
	 * built.
	 */
	private static String loadLanguage2(String dir) throws IOException, XmlPullParserException {
		String currLang = null;
		long time = System.currentTimeMillis();

		String d = "xml";
		if( HttpClient2.isSecureRequest()) {
			d = "sxml";
		}

		InputStream fin = HttpClient2.openStream(dir+ File.separator + d + "/out_languages.xml", false, HttpClient2.isSecureRequest());
		try {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(fin, null);
		int eventtype = xpp.getEventType();


		while (eventtype != XmlPullParser.END_DOCUMENT) {
			if (eventtype == XmlPullParser.START_TAG) {

				String nodeName = xpp.getName();

				if (nodeName.equals("TwinTV-languages")) {
					// read twintv languages.xml
					String defaultLanguage = xpp.getAttributeValue(null, "defaultLanguage");
					String supportedLanguagesAtr = xpp.getAttributeValue(null,
							"supportedLanguages");
					List supportedLanguages = splitList(supportedLanguagesAtr, ",");

					String storedLanguage = Preferences.getStringOrDefault("language", null);
					// Matching is case-sensitive. For example, with supported "EN, nl", stored
					// "de" and default "fr", the result is "EN", lower-cased to "en"; with stored
					// "nl", the result is "nl".
					if (storedLanguage == null || !supportedLanguages.contains(storedLanguage)) {
						if (defaultLanguage != null && supportedLanguages.contains(defaultLanguage)) {
							currLang = defaultLanguage;
						} else {
							currLang = (String) supportedLanguages.get(0);
						}
					} else {
						currLang = storedLanguage;
					}
				}
			}
			eventtype = xpp.next();
		}
		} finally {
			fin.close();
		}
		new StringBuilder("<<<IViewXMLBackendService.loadLanguage() STARTUP parsing ttook ").append(System.currentTimeMillis() - time).append("/").append(System.currentTimeMillis() - Splash.startTime).append(" ms.");
		Splash.logStartupTime("  loadLanguage() took " + (System.currentTimeMillis() - time));
		return currLang.toLowerCase();
	}

	/**
	 * Recursively walks catalogs and gives each reachable item a link back to the product. The
	 * type checks are not exclusive, so an object of several matching types gets every applicable
	 * link. Events are linked only through the channel recorded in mEventChannels.
	 */
	private void linkProductItems(Product product, List items, Map mEventChannels) {
		if (items != null) {
			Iterator itGroupItems = items.iterator();
			while (itGroupItems.hasNext()) {
				ContentItem2 item = (ContentItem2) itGroupItems.next();

				if (item instanceof Catalog) {
					Catalog subCatalog = (Catalog) item;
					// Targeted catalogs hold their items under related items, so the walk has to
					// follow that list instead.
					if ("TargetedItemsCatalog".equals(subCatalog.getType())) {
						linkProductItems(product, subCatalog.getRelatedItems(), mEventChannels);
					} else {
						linkProductItems(product, subCatalog.getItems(), mEventChannels);
					}
				}
				if (item instanceof Channel) {
					Channel channel = (Channel) item;
					channel.setProduct(product);
				}
				if (item instanceof Event) {
					Channel channel = (Channel) mEventChannels.get(item);
					if (channel != null) {
						channel.addEventProduct((Event) item, product);
					}
				}
				if (item instanceof Asset) {
					Asset asset = (Asset) item;
					asset.setProduct(product);
				}
				if (item instanceof Bundle2) {
					Bundle2 bundle = (Bundle2) item;
					bundle.setProduct(product);
				}
				if (item instanceof ContentItem3) {
					ContentItem3 content = (ContentItem3) item;
					content.addAttachment(product);
				}
			}
		}
	}

	/**
	 * Builds Event to list of products in the given map, following the same catalog recursion as
	 * linkProductItems. A product reachable through an event twice is added twice.
	 */
	private void linkProductLiveEvents(Product product, List items,
			Map mEventChannels) {
		if (items != null) {
			Iterator itGroupItems = items.iterator();
			while (itGroupItems.hasNext()) {
				ContentItem2 item = (ContentItem2) itGroupItems.next();

				if (item instanceof Catalog) {
					Catalog subCatalog = (Catalog) item;
					if (subCatalog.getType().equals("TargetedItemsCatalog")) {
						linkProductLiveEvents(product, subCatalog.getRelatedItems(), mEventChannels);
					} else {
						linkProductLiveEvents(product, subCatalog.getItems(),
								mEventChannels);
					}
				}
				if (item instanceof Event) {
					Event event = (Event) item;
					List eventProducts = (List) mEventChannels.get(event);
					if (eventProducts == null) {
						eventProducts = new ArrayList();
						mEventChannels.put(event, eventProducts);
					}
					eventProducts.add(product);
				}
			}
		}
	}

	//Get the list of Events to add to the Channels in this Operator.
	// This only works when previous loadOperator() calls have succeeded.
	@Override
	@SuppressWarnings("unchecked")
	public final void loadLiveEvents2(Session op) {
		// Reads out_liveevents.xml, matches its Channel elements to op's channels by id, and then
		// replaces each matched channel's events and adds their products. Any exception is logged
		// and swallowed, so the channels keep whatever state they had before the failure.
		long time = System.currentTimeMillis();
		
		try {
			String updatePath = Preferences.getString("iview.web_liveevents", null);
			// With no live-events root configured, the method returns at once, before the timing
			// log.
			if (updatePath == null) {
				return;
			}
			String lastVersion = Preferences.getStringOrDefault("lastVersionLiveEvents", "-1");
			String version = readVersion(updatePath);
			boolean refresh = !lastVersion.equals(version);

			updatePath = updatePath + File.separatorChar + version + File.separatorChar;

			// Channel to its new event list, and Event to the products that reference it; both are
			// applied only after the whole file has been read.
			Map allLiveEvents = new HashMap();
			Map mEventProducts = new HashMap();

			// A separate x map, so these references resolve only against elements in the
			// live-events file.
			Map objects = new HashMap();
			String fname ="xml";
			if( HttpClient2.isSecureRequest()) {
				fname = "sxml";
			}

			InputStream is = HttpClient2.openStream(updatePath + File.separator + fname + "/out_liveevents.xml", false , HttpClient2.isSecureRequest());
			try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, null);
			int eventtype = xpp.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				if (eventtype == XmlPullParser.START_TAG) {

					String nodeName = xpp.getName();
					String id = xpp.getAttributeValue(null, "id");
					String x = xpp.getAttributeValue(null, "x");

					if (nodeName.equals("LiveEvent")) {
						try {
							String name = xpp.getAttributeValue(null, "name");

							if (Boolean.parseBoolean(xpp.getAttributeValue(null, "needsWatchEntitlement"))) {
								String start = xpp.getAttributeValue(null, "start");
								String end = xpp.getAttributeValue(null, "end");
								Date startdate = dateFormat.parse(start);
								Date enddate = dateFormat.parse(end);
								Time s = new Time();
								s.set(startdate.getTime());
								Time e = new Time();
								e.set(enddate.getTime());

								objects.put(x, new Event(id, name, s, e));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (nodeName.equals("Channel")) {
						List channels = op.getChannels();

						// Linear search by id. The child references are consumed even when no
						// channel matches, and in that case the events are discarded.
						Channel channel = null;
						Iterator it = channels.iterator();
						while (it.hasNext()) {

							Channel chnnl = (Channel) it.next();
							if (chnnl.getId().equals(id)) {
								channel = chnnl;
								break;
							}
						}

						Map relations = parseChildElements(xpp, objects);
						List events = (List) relations.get("LiveEvent");

						if (events != null && channel != null) {
							allLiveEvents.put(channel, events);
						}
					}

					if (nodeName.equals("Catalog")) {
						String name = xpp.getAttributeValue(null, "name");
						String type = xpp.getAttributeValue(null, "catalogType");
						boolean isvisible = Boolean.parseBoolean(xpp
								.getAttributeValue(null, "hideIfEmpty"));

						// A reduced catalog that exists only to carry items for products; it is
						// not added to the op's catalogs.
						Catalog catalog = new Catalog(id, name, "", type);
						catalog.setVisible(isvisible);
						objects.put(x, catalog);

						Map relations = parseChildElements(xpp, objects);

						if ("TargetedItemsCatalog".equals(type)) {
							catalog.setRelatedItems((List) relations.get("Item"));
						} else {
							List items = (List) relations.get("Item");
							if (items != null) {
								catalog.setItems(items);
							}
						}
					}

					if (nodeName.equals("Product")) {
						String name = xpp.getAttributeValue(null, "name");
						String title = xpp.getAttributeValue(null, "title");
						String longDescription = parseLongDescription(xpp);
						ProductKind productKind = null;
						try {
							productKind = xpp.getAttributeValue(null, "productKind") != null ? ProductKind.valueOf(xpp.getAttributeValue(null, "productKind").toLowerCase()) : ProductKind.unknown;
						} catch (Exception e) {
							e.printStackTrace();
							productKind = ProductKind.unknown;
						}

						// Products here are not added to the config; they are used only to attach
						// themselves to events.
						Product product = new Product(id, name, title, longDescription, productKind);
						objects.put(x, product);

						Map relations = parseChildElements(xpp, objects);
						List items = (List) relations.get("Item");
						product.setItems(items);
						linkProductLiveEvents(product, items, mEventProducts);
					}

				}
				eventtype = xpp.next();
			}
			} finally {
				is.close();
			}

			List channels = op.getChannels();
			Iterator itChannels1 = channels.iterator();

			while (itChannels1.hasNext()) {
				Channel channel = (Channel) itChannels1.next();
				// Holds the channel's monitor while its events and event products change, so code
				// that synchronizes on the same Channel sees the update as a whole.
				synchronized (channel) {
					List events = (List) allLiveEvents.get(channel);
					if (events == null) {
						// Channels with no entry in the file keep their existing events.
						continue;
					}

					channel.setEvents(events);
					if (events != null) {
						Iterator ite = events.iterator();
						while (ite.hasNext()) {
							Event event = (Event) ite.next();

							channel.addEvent(event);

							List eventProducts = (List) mEventProducts.get(event);
							if (eventProducts != null) {
								Iterator itProducts = eventProducts.iterator();
								while (itProducts.hasNext()) {
									Product product = (Product) itProducts.next();

									channel.addEventProduct(event, product);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		new StringBuilder("<<<IViewXMLBackendService.loadLiveEvents() STARTUP parsing ttook ").append(System.currentTimeMillis() - time).append("/").append(System.currentTimeMillis() - Splash.startTime).append(" ms.");
		Splash.logStartupTime("  loadLiveEvents() took " + (System.currentTimeMillis() - time));
	}

	// Reads the version string from version.txt under the given path.
	public static String readVersion(String updatePath) throws IOException {
		// A null path returns null without any I/O.
		String version = null;
		if (updatePath != null) {
			new StringBuilder("getVersioned: ").append(updatePath).append(File.separator).append("version.txt");
			InputStream fin = HttpClient2.openResourceStream(updatePath + File.separator + "version.txt");
			byte[] buffer = new byte[20];
			int pos = 0;
			int byteRead;
			try {
				// Reads one byte at a time and stops at end of file or after 20 bytes, so a longer
				// file is cut to its first 20 bytes and a trailing newline is kept as part of the
				// version.
				while (pos < buffer.length && (byteRead = fin.read()) != -1) {
					buffer[pos++] = (byte)byteRead;
				}
			} finally {
				fin.close();
			}
			// Decodes with the platform default charset, without trimming.
			version = new String(buffer, 0, pos);
		}
		return version;
	}

	//utility method: read all the child elements and return in a Map with key==local node name, and value a List with all elements of the same type.
	@SuppressWarnings("unchecked")
	private static Map parseChildElements(XmlPullParser xpp, Map objects) throws IOException, XmlPullParserException {
		// Starts on the parent's start tag. Every start tag below it, at any depth, is looked up
		// by its x and appended under its own tag name. The scan stops at the first end tag whose
		// name matches the parent's, ignoring case, so a nested tag with the parent's name ends it
		// early.
		Map map = new HashMap();
		String name = xpp.getName();
		while (true) {
			int t = xpp.next();
			String nodeName = xpp.getName();
			if (t == XmlPullParser.START_TAG) {
				Object object = objects.get(xpp.getAttributeValue(null, "x"));
				List list = (List) map.get(nodeName);
				if (list == null) {
					list = new ArrayList();
					map.put(nodeName, list);
				}
				list.add(object);
			}
			else if (t == XmlPullParser.END_TAG && name.equalsIgnoreCase(nodeName)) {
				// The parser is left on the parent's end tag, and the caller's next() moves past
				// it.
				break;
			}
		}
		// References whose x was never registered (skipped, restricted or unparsable elements)
		// come back as null and are dropped here. A tag name that never occurs has no key at all,
		// and a tag whose references were all dropped keeps an empty list, so callers check both.
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			List list = (List) it.next();
			for (Iterator it2 = list.iterator(); it2.hasNext();) {
				if (it2.next() == null) {
					it2.remove();
				}
			}
		}
		return map;
	}

	/**
	 * Reads the image attribute and its focal point from <name>FocalX and <name>FocalY, using -1
	 * when either is missing. For example, image="a.png" with imageFocalX="10" gives focal values
	 * 10 and -1. A non-numeric focal value throws NumberFormatException.
	 */
	private static Image parseImage(XmlPullParser xpp, String name, String path) {
		Image image = null;
		String img = xpp.getAttributeValue(null, name);
		if (img != null) {

			String focusX = xpp.getAttributeValue(null, name + "FocalX");
			String focusY = xpp.getAttributeValue(null, name + "FocalY");
			int fX = focusX == null ? -1 : Integer.parseInt(focusX);
			int fY = focusY == null ? -1 : Integer.parseInt(focusY);

			image = new Image(path, img, null, fX, fY);
		}

		return image;
	}

	//Parse '/%/' as line-break
	private static String parseLongDescription(XmlPullParser xpp) {
		String description = xpp.getAttributeValue(null, "longDescription");
		if (description != null) {
			// For example, "One/%/Two" becomes "One" and "Two" on separate lines.
			description = description.replace("/%/", "\n");
		}
		return description;
	}

	private static List splitList(String str, String seperator) {

		// StringTokenizer skips empty tokens and each token is trimmed, so "en, nl,,fr " gives en,
		// nl and fr. A null or empty input gives an empty, modifiable list.
		List list = new ArrayList();
		if (str != null && str.length() > 0) {
			StringTokenizer tok = new StringTokenizer(str, seperator);
			while (tok.hasMoreTokens()) {
				list.add(tok.nextToken().trim());
			}

		}
		return list;
	}

	/**
	 * Copies contentUrl/fileName to <cache>/addPath/fileName. For example, addPath "content" with
	 * "xml/out_x.zip" writes <cache>/content/xml/out_x.zip, which is where loadOperator2 reads
	 * from. An empty addPath leaves two separators in a row.
	 */
	private static void storeFile(String contentUrl, String fileName, String addPath) throws IOException {
		long time = System.currentTimeMillis();
		InputStream in = null;
		FileOutputStream fos = null;

		try {
			File outputFile = new File(getCacheDir() + File.separator + addPath + File.separator + fileName);
			// Creates the intermediate folders, such as xml or sxml, that are part of fileName.
			outputFile.getParentFile().mkdirs();
			in = HttpClient2.openStream(contentUrl + File.separator + fileName, false, false);
			fos = new FileOutputStream(outputFile);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = in.read(buf)) > 0) {
				fos.write(buf, 0, i);
			}
		} catch (Throwable e) {
			// remove the partially written file
			new File(getCacheDir() + File.separator + addPath + File.separator + fileName).delete();
			throw new IOException(e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		new StringBuilder("<<<IViewXMLBackendService.store() STARTUP ")
				.append(" ttook ").append(System.currentTimeMillis() - time).append(" ms.");
	}

	/**
	 * With external storage mounted, the path is <external cache>/<package>/cache, without a
	 * trailing separator. Otherwise it is the internal cache path with a trailing separator, and
	 * an IOException is thrown when there is none.
	 */
	private static String getCacheDir() throws IOException {
		String cacheDir;
		Context ctx = AppHelper.getAppContext();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = ctx.getExternalCacheDir().getAbsolutePath() + File.separator + ctx.getPackageName() + File.separator + "cache";
		} else {
			File f = ctx.getCacheDir();
			if (f != null) {
				cacheDir = f.getAbsolutePath() + File.separator;
			} else {
				throw new IOException("no local cache?");
			}
		}
		return cacheDir;
	}
}
