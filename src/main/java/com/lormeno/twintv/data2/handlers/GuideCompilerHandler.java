/*
 * Serves the TV guide and video-on-demand catalogue as content items, reading text, zip and XML
 * files built from the epgRoot and vodRoot preference roots and caching programme data in a local
 * SQLite "epg" table. One shared instance is built through getInstance. It computes a time window,
 * loads a channel offset table whose row index serves as the channel number (csi) in the database,
 * and compares the server EPG version with the one stored on the device. Requests for channels,
 * events, products, assets and catalogues reach the getXxx methods through getItems. EPG zip
 * downloads are keyed by buildEpgKey, and their state is tracked in epgLoadedMap, which is
 * persisted through DeviceHandler and consulted before each new download.
 */
package com.lormeno.twintv.data2.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetCatalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.AssetProvider;
import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.model.ProductKind;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.util.ContentCache;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuideCompilerHandler implements ChannelProvider {
   /**
    * Selects how EPG files are split (one file, per channel, per day, or per channel and day);
    * buildEpgKey, loadEpgData, initEpgState and isEventLoaded all branch on it, so changing it at
    * run time changes which keys count as loaded.
    */
   public static int epgMode = EpgDeleteMode.SINGLE_FILE;
   private static TimeZone gmt = TimeZone.getTimeZone("GMT");
   /**
    * Static, so cached products outlive reset() and are shared by every instance; it is created
    * lazily inside getProducts.
    */
   private static ContentCache productCache;

   /**
    * The single instance handed out by getInstance; reset() sets it back to null so the next
    * getInstance builds a fresh one that rereads preferences and tables.
    */
   static GuideCompilerHandler instance;
   static boolean released = true;

   /**
    * Channel table downloaded by loadOffsetTable; columns 0 to 2 hold the ids that
    * findChannelIndex matches, and the matching row index is the csi value stored in the epg
    * table.
    */
   OffsetTable offsetTable = null;
   OffsetTable secondaryOffsetTable = null;
   /**
    * These lists, like secondaryOffsetTable, are only read in reset(), which closes every non-null
    * table they hold.
    */
   ArrayList offsetTables = null;
   ArrayList pendingOffsetTables = null;
   HashMap epgLoadedMap;
   /**
    * windowStart and windowEnd are epoch seconds held as int; preload downloads nothing for times
    * outside them, and createEpgTable and createPlaceholderEvents span exactly this range.
    */
   private int windowStart;
   private int windowEnd;
   String cachedUrl = null;
   /**
    * While false, the first call to getChannels, getCurrentEvent, findChannelIndex or
    * loadExtendedEventInfo starts the background loader.
    */
   private boolean initialized = false;
   /**
    * Version string read once from version.txt; null means not yet fetched, and it is reset to
    * null by reset() so a new instance fetches it again.
    */
   private String cachedEpgVersion = null;

   /**
    * Compile task bound to this handler; startLoader calls its load().
    */
   BackgroundTask loader = new GuideCompileTask(this);
   int loadCount = 0;
   /**
    * Posted through NotificationCenter after each EPG file is merged, so observers of
    * "zw:channels" can reload their events.
    */
   ContentNotification channelRequest;

   /**
    * Projection for guide queries; aliasing rowid as _id supplies the _id column that Android
    * cursor adapters require.
    */
   private final String[] epgColumns = { "rowid AS _id", "title", "eventId", "assetId", "csi", "start",
         "duration", "overviewImage", "genre", "rating", "flags", "seriesInfo" };
   private static final byte[] eventPrefixBytes = "zw:events?i=".getBytes();
   /**
    * Shared monitor taken around schema creation and placeholder inserts in createEpgTable.
    */
   public static Object dbLock = new Object();
   private String vodRoot;
   private String epgDateStub;
   private String epgRoot;

   /**
    * Builds the handler: loads the persisted load map, then computes the window, loads the channel
    * table and checks the EPG version.
    */
   public GuideCompilerHandler() {
      channelRequest = new ContentNotification(new ContentReference("zw:channels"));
      // Must come before initWindow, because initEpgState synchronizes on epgLoadedMap and clears
      // it; a null map there would throw.
      loadEpgLoadedMap();
      initialized = false;
      initWindow();
   }

   /**
    * Reads the server roots and window preferences, then downloads the channel table and
    * reconciles EPG state; epg.days defaults to 2 and epg.days.offset to 0, and a non-numeric
    * value makes parseInt throw.
    */
   private synchronized void initWindow() {
      epgRoot = Preferences.getString("iview.epg_root", null);
      vodRoot = Preferences.getString("iview.vod_root", null);
      epgDateStub = Preferences.getString("epg.date.stub", null);
      int daysEpg = Integer.parseInt(Preferences.getString("epg.days", "2"));
      int epgDaysOffset = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
      // The start is derived from now through TimeUtils and shifted by epg.days.offset days; the
      // end lies epg.days further on. With days 2 and offset -1, the window starts a day before
      // today's base time and ends a day after it.
      windowStart = TimeUtils.constructTimeFromHoursInUtc((int) (System.currentTimeMillis() / 1000), 0,
            TimeZone.getDefault());
      windowStart = TimeUtils.constructTimeFromHoursInUtc(
            TimeUtils.addDays(windowStart, epgDaysOffset, TimeZone.getDefault()), 0, TimeZone.getDefault());
      windowEnd = TimeUtils.constructTimeFromHoursInUtc(
            TimeUtils.addDays(windowStart, daysEpg, TimeZone.getDefault()), 0, TimeZone.getDefault());
      try {
         // Set before loading, so a failed table download still leaves the handler marked
         // initialized; an IOException skips initEpgState and is only printed.
         initialized = true;
         loadOffsetTable();
         initEpgState();
      }
      catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Compares the version stored on the device with the server's and refreshes the loaded map and
    * the database according to epgMode.
    */
   final void initEpgState() {
      try {
         DeviceHandler device = DeviceHandler.getInstance();
         String oldVersion = (String) device.get("epgDataVersion", "epgDataVersion");
         String newEpgVersion = getEpgVersion();
         // A null stored version (first run) also counts as changed, since equals(null) is false.
         boolean changed = !newEpgVersion.equals(oldVersion);
         new StringBuilder(">GuideCompilerHandler.init2post() EDV=").append(oldVersion).append(", new version=")
               .append(newEpgVersion);
         // In SINGLE_FILE mode the single file is preloaded for the current time even when nothing
         // changed; preload still skips it if the map already holds its key. The three split modes
         // only act when the version changed.
         switch (epgMode) {
            case EpgDeleteMode.SINGLE_FILE:
               if (changed) {
                  synchronized (epgLoadedMap) {
                     epgLoadedMap.clear();
                  }
               }
               Time time = new Time();
               time.setToNow();
               // An empty service id is enough here, because the SINGLE_FILE key ignores the
               // channel.
               preload(null, "", time);
               break;
            case EpgDeleteMode.CHANNEL_DAY:
            case EpgDeleteMode.DAY:
            case EpgDeleteMode.CHANNEL:
               if (changed) {
                  synchronized (epgLoadedMap) {
                     epgLoadedMap.clear();
                  }
                  GuideDownloadTask task = new GuideDownloadTask(this);
                  // The null URL and key with "overwrite" ask the download task to rebuild the
                  // database rather than fetch one file.
                  task.start(new String[] { null, null, "overwrite" }); // refresh epg database
               }
               break;
         }
      }
      catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Marks the handler initialized before loading, so callers that check the flag do not start the
    * loader a second time.
    */
   private void startLoader() {
      initialized = true;
      loader.load();
   }

   /**
    * Downloads service_<communityId>.txt for the current EPG version, parses it into the channel
    * table and recomputes the window exactly as initWindow does.
    */
   synchronized final void loadOffsetTable() throws IOException {
      int daysEpg = Integer.parseInt(Preferences.getString("epg.days", "2"));
      int epgDaysOffset = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
      // download service element for newest service configuration 
      String serviceId = Session.getInstance().getCommunity().getId().toString();
      OffsetTable newOffsetTable = null;
      String sUrl = null;
      String epgVersion = getEpgVersion();
      // For example, root R, version V and community 7 give R + "epg/V/bin/service_7.txt", which
      // toCanonicalUrl then escapes.
      sUrl = epgRoot + "epg/" + epgVersion + "/bin/" + "service_" + serviceId + ".txt";
      int timeEpg = TableSettings.epgTime;
      int timeVod = TableLimits.vodTime;
      String serviceLocalFileName = "service_" + serviceId + ".txt";
      String url = toCanonicalUrl(sUrl);
      long time1 = System.currentTimeMillis();
      long time2 = 0;
      InputStream in;
      in = HttpClient2.getStream(url);
      // When no stream is returned, newOffsetTable stays null, so offsetTable becomes null and
      // findChannelIndex returns -1 for every channel.
      if (in != null) {
         try {
            time2 = System.currentTimeMillis();
            String localFileName = serviceLocalFileName;
            if (localFileName != null) {
               newOffsetTable = new StringOffsetTable(in, timeEpg, timeVod, localFileName);
            }
            else {
               newOffsetTable = new PlainOffsetTable(in, timeEpg, timeVod);
            }
         }
         finally {
            in.close();
         }
      }
      new StringBuilder("<GuideCompilerHandler.getOffsetTable() took ").append(System.currentTimeMillis() - time1)
            .append("(").append(time2 - time1).append("/").append(System.currentTimeMillis() - time2)
            .append(") ms. for s=").append(url);
      // The table is replaced even when the download failed, and the window is refreshed so it
      // matches the moment the table was loaded.
      offsetTable = newOffsetTable;
      windowStart = TimeUtils.constructTimeFromHoursInUtc((int) (System.currentTimeMillis() / 1000), 0,
            TimeZone.getDefault());
      windowStart = TimeUtils.constructTimeFromHoursInUtc(
            TimeUtils.addDays(windowStart, epgDaysOffset, TimeZone.getDefault()), 0, TimeZone.getDefault());
      windowEnd = TimeUtils.constructTimeFromHoursInUtc(
            TimeUtils.addDays(windowStart, daysEpg, TimeZone.getDefault()), 0, TimeZone.getDefault());
   }

   /**
    * Returns the "version" property of epg/version.txt, fetched only on the first call and then
    * served from cachedEpgVersion.
    */
   private String getEpgVersion() throws IOException {
      String version = "";
      try {
         if (cachedEpgVersion == null) {
            String sUrl = epgRoot + "epg/version.txt";
            InputStream in = HttpClient2.getStream(sUrl);
            try {
               Properties properties = new Properties();
               properties.load(in);
               cachedEpgVersion = properties.getProperty("version");
            }
            finally {
               if (in != null) {
                  in.close();
               }
            }
         }
         version = cachedEpgVersion;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         // Any failure, including a null stream (Properties.load throws on null), caches the empty
         // string; because the field is then non-null, later calls return "" without fetching
         // again until reset().
         cachedEpgVersion = "";
      }
      return version;
   }

   /**
    * Formats the calendar's instant as a yyyyMMdd day key; when the epg.date.stub preference is
    * set, the key is instead the stub date moved by as many days as the calendar lies from now.
    */
   private String formatDayKey(final Calendar calendar) {
      String dKey = null;
      dKey = TimeUtils.format((int) (calendar.getTime().getTime() / 1000), "yyyyMMdd");
      if (epgDateStub != null) {
         String format = "yyyyMMdd"; // 20110413
         SimpleDateFormat formatter = new SimpleDateFormat();
         formatter.applyPattern(format);
         try {
            Date d = formatter.parse(epgDateStub);
            // Both now and the calendar time go through the same TimeUtils normalization, so only
            // their difference in whole days matters.
            int baseStartTimeInSeconds = TimeUtils.constructTimeFromHoursInUtc(
                  (int) (System.currentTimeMillis() / 1000), 21600, gmt);
            int startTimeInSeconds = TimeUtils.constructTimeFromHoursInUtc(
                  (int) (calendar.getTime().getTime() / 1000), 21600, gmt);
            // shift the stub date by the number of days from today
            d.setDate((startTimeInSeconds - baseStartTimeInSeconds) / 86400 + d.getDate());
            // Integer division truncates toward zero. An event two full days ahead adds 2 to the
            // stub's day of month, so a stub of 20110413 gives 20110415; Date.setDate rolls month
            // and year over when the sum leaves the month.
            dKey = formatter.format(d);
         }
         catch (ParseException ex) {
            ex.printStackTrace();
         }
      }
      return dKey;
   }

   /**
    * Lazily creates the shared instance; synchronized, so concurrent first callers get the same
    * object, and every call clears the released flag.
    */
   public static synchronized GuideCompilerHandler getInstance() {
      released = false;
      if (instance == null) {
         instance = new GuideCompilerHandler();
      }
      return instance;
   }

   /**
    * Closes every offset table the instance holds, forgets the cached version and drops the
    * instance; productCache is static and is kept.
    */
   public static void reset() {
      released = true;
      if (instance != null) {
         GuideCompilerHandler h = instance;
         if (h.pendingOffsetTables != null) {
            for (final Iterator iter = h.pendingOffsetTables.iterator(); iter.hasNext();) {
               OffsetTable ot = (OffsetTable) iter.next();
               if (ot != null)
                  ot.close();
            }
         }
         if (h.offsetTables != null) {
            for (final Iterator iter = h.offsetTables.iterator(); iter.hasNext();) {
               OffsetTable ot = (OffsetTable) iter.next();
               if (ot != null)
                  ot.close();
            }
         }
         if (h.offsetTable != null) {
            h.offsetTable.close();
         }
         if (h.secondaryOffsetTable != null) {
            h.secondaryOffsetTable.close();
         }
         h.cachedEpgVersion = null;
      }
      // Runs even when no instance existed, so reset() is safe to call repeatedly.
      instance = null;
   }

   /**
    * Fetches the text at the canonical form of s and wraps it in a GuideDataParser; a
    * HandlerException is printed and yields null, which callers treat as a failed load.
    */
   public GuideDataParser getResponse(String s, String localUrl) {
      long startTime = System.currentTimeMillis();
      String response = null;
      String key = toCanonicalUrl(s);
      try {
         response = HttpClient2.getText(key);
      }
      catch (HandlerException ex) {
         ex.printStackTrace();
      }
      GuideDataParser newParser = null;
      new StringBuilder("GuideCompiler.getResponse STARTUP ").append(s).append("; took ")
            .append(System.currentTimeMillis() - startTime);
      // A null response yields a null parser rather than an empty one.
      if (response != null) {
         newParser = new GuideDataParser(response);
      }
      return newParser;
   }

   /** 
    * transforms any url to a canonical url
    * 
    * @param path
    * @return the canonical url, or the given path if it could not be parsed
    */
   static private String toCanonicalUrl(String path) {
      String s = null;
      {
         s = path;
         try {
            URL url = new URL(s);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                  url.getQuery(), url.getRef());
            url = uri.toURL();
            s = url.toString();
         }
         catch (MalformedURLException ex) {
            ex.printStackTrace();
         }
         catch (URISyntaxException ex) {
            ex.printStackTrace();
         }
      }
      return s;
   }

   @Override
   public List getItems(ContentReference cr) {
      // The reference is resolved to a method of this class by reflection: "get" + type
      String methodName = "get" + cr.getTarget().getType();
      try {
         // Method names are compared ignoring case and the first declared match is invoked with cr
         // alone. Type "channels" resolves to getChannels; a match whose parameters differ throws
         // IllegalArgumentException, which is logged below.
         Method[] methods = this.getClass().getDeclaredMethods();
         for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equalsIgnoreCase(methodName)) {
               return (List) m.invoke(this, cr);
            }
         }
         Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: " + cr.toString()
               + " in GuideCompilerHandler");
      }
      catch (IllegalArgumentException ex) {
         Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr
               + " in GuideCompilerHandler");
         ex.printStackTrace();
      }
      catch (IllegalAccessException ex) {
         Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr
               + " in GuideCompilerHandler");
         ex.printStackTrace();
      }
      catch (InvocationTargetException ex) {
         Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr
               + " in GuideCompilerHandler");
         if (ex.getCause() != null) {
            ex.getCause().printStackTrace();
         }
         else {
            ex.printStackTrace();
         }
      }
      // Reached when no method matched or the call failed, so callers always get a list, never
      // null.
      return new ArrayList();
   }

   @Override
   public List getKeywordSuggestions(ContentReference cr) {
      return null;
   }

   /**
    * Returns a product, or its items when the reference names a relation, from productCache or by
    * fetching vodproduct_<id>_<community>.txt; a null target id yields an empty list.
    */
   public List getProducts(ContentReference cr) {
      new StringBuilder("GuideCompilerHandler.getProducts: ").append(cr.toString());
      synchronized (this) {

         List result = new ArrayList();
         GuideDataParser parser = null;
         if (cr.getTarget().getId() != null) {
            // Created under the instance lock, so concurrent callers cannot create two caches.
            if (productCache == null) {
               productCache = new ContentCache();
            }
            String prodLoc = cr.getTarget().getId();
            // A cache hit returns the stored Product without contacting the server.
            if (productCache.contains(prodLoc)) {
               if (cr.getTarget().getRelation() == null) {
                  result.add(productCache.get(prodLoc));
               }
               else {
                  Product product = (Product) productCache.get(prodLoc);
                  result.addAll(product.getItems());
               }
            }
            else {
               String sUrl = vodRoot + "vod/" + "vodproduct_" + prodLoc + "_"
                     + Session.getInstance().getCommunity().getId() + ".txt";
               String url = sUrl;
               String localFileName = prodLoc;
               parser = getResponse(url, localFileName);
               if (parser != null) {
                  Product product = buildProduct(prodLoc, parser);
                  // Only successfully parsed products are cached, with a lifetime argument of 1000
                  // * 3600; a failed fetch adds nothing and is retried on the next call.
                  productCache.put(prodLoc, product, 1000 * 3600);
                  if (cr.getTarget().getRelation() == null) {
                     result.add(product);
                  }
                  else {
                     result.addAll(product.getItems());
                  }
               }
            }
         }
         return result;
      }
   }

   /**
    * Same fetch and shaping as getProducts, but it neither reads nor fills the cache and takes no
    * lock.
    */
   public List getAssets(ContentReference cr) {
      new StringBuilder("GuideCompilerHandler.getAssets: ").append(cr.toString());
      List items = new ArrayList();
      GuideDataParser parser = null;
      if (cr.getTarget().getId() != null) {
         String prodLoc = cr.getTarget().getId();
         String sUrl = vodRoot + "vod/" + "vodproduct_" + prodLoc + "_"
               + Session.getInstance().getCommunity().getId() + ".txt";
         parser = getResponse(sUrl, prodLoc);
         if (parser != null) {
            Product product = buildProduct(prodLoc, parser);
            if (cr.getTarget().getRelation() == null) {
               items.add(product);
            }
            else {
               items.addAll(product.getItems());
            }
         }
      }
      return items;
   }

   /**
    * @param prodLoc
    * @param parser: name, description and kind are in columns 0-2, the image in column 5 of the first row
    * @return the product
    */
   private Product buildProduct(String prodLoc, GuideDataParser parser) {
      String name = parser.rows[0][0];
      String description = parser.rows[0][1];
      ProductKind kind;
      try {
         // Column 2 is an ordinal into ProductKind; a non-numeric or out-of-range value falls back
         // to ProductKind.unknown instead of failing the build.
         kind = ProductKind.values()[Integer.parseInt(parser.rows[0][2])];
      }
      catch (Exception ex) {
         ex.printStackTrace();
         kind = ProductKind.unknown;
      }
      String imageUrl = parser.rows[0][5];
      Product product = new Product(prodLoc, name, description, kind);
      // The image name is URL-encoded and resolved against the device-specific VOD image
      // directory.
      product.setImage(new Image(getVodImageStem(), Uri.encode(imageUrl, "utf-8"), null, -1, -1));
      product.setItems(parser.buildEntities());
      return product;
   }

   /**
    * Builds vodRoot + "/vod/images/<tablet|phone>/images_<dpi>/", choosing the folder from the
    * screen size and the highest dpi name.
    */
   private String getVodImageStem() {
      String dpi = DisplayUtils.getMaxDpiName();
      String stem = null;
      String path = null;
      path = vodRoot + "/vod";
      stem = path + "/images/" + (DisplayUtils.isXLargeScreen() ? "tablet" : "phone") + "/images_"
            + dpi + "/";
      return stem;
   }

   /**
    * For the "events" relation, returns every cached event of the channel as Event items; any
    * other relation gives an empty list. An unknown channel or unavailable database gives one
    * placeholder event spanning the window.
    */
   public List getChannels(ContentReference cr) {
      if (!initialized) {
         startLoader();
      }
      List channels = new ArrayList();
      if ("events".equals(cr.getTarget().getRelation())) {
         String serviceId = cr.getTarget().getId();
         // A negative index means the service id matched no row of the channel table.
         short ci = findChannelIndex(serviceId);
         if (ci < 0) {
            channels = createPlaceholderEvents();
         }
         else {
            SQLiteDatabase db = EpgDatabaseHelper.getInstance(AppHelper.getAppContext()).getReadableDatabase();
            if (db != null) {
               // Rows come back in the database's default order, and no time filter is applied, so
               // placeholder rows from createEpgTable are returned as well.
               Cursor c = db.query("epg", epgColumns, "csi=?", new String[] { String.valueOf(ci) }, null, null,
                     null);
               c.moveToFirst();
               Calendar calendar = new GregorianCalendar();
               while (!c.isAfterLast()) {
                  calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                  calendar.setTime(new Date(c.getLong(c.getColumnIndexOrThrow("start")) * 1000L));
                  String key = null;
                  String dKey = formatDayKey(calendar);
                  // The link is "zw:events?i=" + day key + cursor position + "#" + image, so it
                  // depends on the row's position in this result set.
                  key = createEventCr(dKey, (short) c.getPosition(), c.getString(c
                        .getColumnIndexOrThrow("overviewImage")));
                  // The end time is start plus duration × 60, so duration is stored in minutes; a
                  // 90-minute event starting at t ends at t + 5400.
                  Event event = new Event(HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("eventId"))),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("title"))),
                        c.getInt(c.getColumnIndexOrThrow("start")),
                        c.getInt(c.getColumnIndexOrThrow("start"))
                              + c.getInt(c.getColumnIndexOrThrow("duration")) * 60,
                        c.getString(c.getColumnIndexOrThrow("genre")),
                        c.getInt(c.getColumnIndexOrThrow("rating")) + 3,
                        c.getInt(c.getColumnIndexOrThrow("flags")),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("assetId"))),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("seriesInfo"))));
                  event.setLink(key);
                  event.setChannelId(serviceId);
                  channels.add(event);
                  c.moveToNext();
               }
               c.close();
            }
            else {
               channels = createPlaceholderEvents();
            }
         }
      }
      return channels;
   }

   /**
    * Returns the event of a channel that is airing now, or a placeholder when the channel is
    * unknown or nothing airs; with isHeaderRender it also downloads the EPG file and extended
    * details.
    */
   public ContentItem2 getCurrentEvent(ContentReference cr, boolean isHeaderRender) {
      if (!initialized) {
         startLoader();
      }
      Event returnEvent = null;
      if ("events".equals(cr.getTarget().getRelation())) {
         String eventId = cr.getTarget().getId();
         // The reference id is a channel id; it serves both for the channel lookup and as the
         // channel passed to loadEventInfo.
         String serviceId = eventId;
         short ci = findChannelIndex(serviceId);
         if (ci < 0) {
            List channels = createPlaceholderEvents();
            returnEvent = (Event) channels.get(0);
         }
         else {
            // The computed end column lets the WHERE clause compare against the current time
            // directly.
            String[] epgColumns = { "rowId as _id", "start+ 60*duration as end", "title", "eventId", "assetId",
                  "csi", "start", "duration", "overviewImage", "genre", "rating", "flags", "seriesInfo" };
            long now = new Date().getTime() / 1000;
            SQLiteDatabase db = EpgDatabaseHelper.getInstance(AppHelper.getAppContext()).getReadableDatabase();
            if (db != null) {
               // Selects rows with start <= now < end, so an event ending exactly now is excluded.
               Cursor c = db.query("epg", epgColumns, "csi=" + ci + " AND start <= " + now + " AND end > " + now,
                     null, null, null, null);
               c.moveToFirst();
               Calendar calendar = new GregorianCalendar();
               calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
               while (!c.isAfterLast()) {

                  long l = c.getLong(c.getColumnIndexOrThrow("start"));
                  calendar.setTime(new Date(l * 1000));

                  String dKey = formatDayKey(calendar);

                  String key = createEventCr(dKey, (short) c.getPosition(), c.getString(c
                        .getColumnIndexOrThrow("overviewImage")));
                  Event event = new Event(HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("eventId"))),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("title"))),
                        c.getInt(c.getColumnIndexOrThrow("start")),
                        c.getInt(c.getColumnIndexOrThrow("start"))
                              + c.getInt(c.getColumnIndexOrThrow("duration")) * 60,
                        c.getString(c.getColumnIndexOrThrow("genre")),
                        c.getInt(c.getColumnIndexOrThrow("rating")) + 3,
                        c.getInt(c.getColumnIndexOrThrow("flags")),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("assetId"))),
                        HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("seriesInfo"))));
                  // Only the first matching row is used; the loop exits right after building it.
                  returnEvent = event; // only one
                  event.setLink(key);
                  // Header rendering blocks on a network download and XML parse, so only callers
                  // that need full details pass true.
                  if (isHeaderRender) {
                     loadEventInfo(event, eventId);
                  }
                  break;
               }
               c.close();
            }
            if (returnEvent == null) {
               List channels = createPlaceholderEvents();
               returnEvent = (Event) channels.get(0);
            }
         }
      }
      return returnEvent;
   }

   /**
    * Synchronously downloads and merges the EPG file for the channel at the current time, then
    * fetches extended details into the event through lazyLoad.
    */
   public void loadEventInfo(Event event, String eventId) {
      Time time = new Time();
      time.setToNow();
      loadEpgData(eventId, time);
      // trigger lazy loading
      event.setChannelId(eventId);
      lazyLoad(event);
   }

   /**
    * For the "children" relation, fetches vodnode_<id>_<community>.txt and builds its entries;
    * returns null when that fetch fails and an empty list for any other relation.
    */
   public List getAssetCatalogs(ContentReference cr) {
      List assetCatalogs = null;
      if ("children".equals(cr.getTarget().getRelation())) {
         String parentId = cr.getTarget().getId();
         String sUrl = vodRoot + "vod/" + "vodnode_" + parentId + "_"
               + Session.getInstance().getCommunity().getId() + ".txt";
         GuideDataParser parser = null;
         parser = getResponse(sUrl, parentId);
         if (parser == null) {
            return null;
         }
         assetCatalogs = parser.buildEntities();
      }
      else {
         assetCatalogs = new ArrayList();
      }
      return assetCatalogs;
   }

   /**
    * Returns a one-element list holding an event with null id and title that spans the whole
    * window; callers rely on index 0 existing.
    */
   private List createPlaceholderEvents() {
      List channels = new ArrayList();
      Time startTime = new Time();
      // The 1000L factor makes the product a long; multiplying int seconds by 1000 would overflow.
      startTime.set(windowStart * 1000L);
      Time endTime = new Time();
      endTime.set(windowEnd * 1000L);
      Event event = new Event(null, null, startTime, endTime);
      channels.add(event);
      return channels;
   }

   /**
    * Linear scan for the first table row whose column 2 or alternative id in columns 0 or 1 equals
    * serviceId; returns its index, or -1 when no row matches or no table is loaded.
    */
   private short findChannelIndex(String serviceId) {
      if (!initialized) {
         startLoader();
      }
      short ci = -1;
      if (offsetTable != null) {
         // The index is a short, so it can address at most 32767 channels.
         for (short i = 0; i < offsetTable.getCount(); i++) {
            String altId1 = offsetTable.getString(i, 0);
            String altId2 = offsetTable.getString(i, 1);
            String idCsi = offsetTable.getString(i, 2);
            if (idCsi.equals(serviceId) || altId1.equals(serviceId) || altId2.equals(serviceId)) {
               ci = i;
               break;
            }
         }
      }
      return ci;
   }

   /**
    * Fills in the details of an item that so far holds only its location, picking the server file
    * by item type. Any exception, including the IOException thrown for a failed fetch, is
    * swallowed, leaving the item partly filled.
    */
   @Override
   public synchronized void lazyLoad(ContentItem2 o) {
      try {
         // Assets without a URI are left untouched.
         if (o instanceof Asset) {
            String sUrl = null;
            Asset asset = (Asset) o;
            String st = asset.getUri();// asset has own location
            if (st != null) {
               ContentReference cr = new ContentReference(st);
               String prodLoc = cr.getTarget().getId();
               sUrl = vodRoot + "vod/" + "voditem_" + prodLoc + "_" + Session.getInstance().getCommunity().getId()
                     + ".txt";
               GuideDataParser parser = getResponse(sUrl, prodLoc);
               if (parser == null) {
                  throw new IOException();
               }
               String[] flagStrings = null;

               // Row 0 of voditem_<id>_<community>.txt holds the fields in columns 0 to 14; column
               // 11 is not read, and a non-numeric duration, service id or rating aborts the
               // update through the outer catch.
               String title = parser.rows[0][0];
               int duration = Integer.parseInt(parser.rows[0][1]);
               String image = parser.rows[0][2];
               String licence = parser.rows[0][3];
               String rating = parser.rows[0][4];
               String genre = parser.rows[0][5];
               String product = parser.rows[0][6];
               int serviceIdInt = Integer.parseInt(parser.rows[0][7]);
               String errorCode = parser.rows[0][8];
               String overview = parser.rows[0][9];
               String flags = parser.rows[0][10];
               // An empty flags column leaves flagStrings null.
               if (flags.length() > 0) {
                  flagStrings = flags.split(";");
               }
               String providerId = parser.rows[0][12].trim();
               String contractId = parser.rows[0][13].trim();
               String licenseId = parser.rows[0][14].trim();
               // a local epg root plays the streams from the sdcard
               if (overview != null && overview.startsWith("http") && epgRoot.startsWith("file")) {
                  List<String> list = Uri.parse(overview).getPathSegments();
                  String streamName = list.get(list.size() - 2);
                  overview = new StringBuilder("file:///sdcard/TwinTV/streams/").append(streamName).append(".m4v")
                        .toString();
               }
               asset.setTitle((CharSequence) title);
               String key = null;
               // The link embeds the image after "#", where getImage reads it back through
               // extractFirstToken.
               key = createAssetCr(asset.getId(), image);
               asset.setLink(key);

               asset.setDetails(genre, null, null, null, duration, null, overview, Integer.parseInt(rating),
                     product.split(";"), providerId, contractId);

               // A non-empty license id selects that contract from the provider; an empty one uses
               // the provider's main contract. An unknown provider leaves the contract unset.
               AssetProvider assetProvider = (AssetProvider) Session.getInstance().getAssetProviders()
                     .get(providerId);
               if (assetProvider != null) {
                  if (licenseId.length() > 0) {
                     Contract contract = (Contract) assetProvider.getContracts().get(licenseId);
                     asset.setContract(contract);
                  }
                  else
                     asset.setContract(assetProvider.getMainContract());
               }

            }
         }
         else if (o instanceof Event) {
            Event event = (Event) o;
            // Events are handled by loadExtendedEventInfo, which needs the event's channel id
            // already set.
            loadExtendedEventInfo(event);
         }
         else if (o instanceof Product) {
            Product product = (Product) o;
            String st = product.getUri();// product has own location
            if (st != null) {
               ContentReference cr = new ContentReference(st);
               String prodLoc = cr.getTarget().getId();
               String sUrl = vodRoot + "vod/" + "vodproduct_" + prodLoc + "_"
                     + Session.getInstance().getCommunity().getId() + ".txt";
               GuideDataParser parser = getResponse(sUrl, prodLoc);
               if (parser == null) {
                  throw new IOException();
               }
               String name = parser.rows[0][0];
               String description = parser.rows[0][1];
               ProductKind kind;
               try {
                  kind = ProductKind.values()[Integer.parseInt(parser.rows[0][2])];
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  kind = ProductKind.unknown;
               }
               String imageUrl = parser.rows[0][5];
               // Uses the same columns as buildProduct, but updates the existing Product in place
               // so references to it see the new data.
               product.update(name, description, kind);
               // build image
               product.setImage(new Image(getVodImageStem(), Uri.encode(imageUrl, "utf-8"), null, -1, -1));
               product.setItems(parser.buildEntities());
            }
         }
         else if (o instanceof AssetCatalog) {
            // Catalogue fields come from vodnode_<id>_<community>.txt: title, index, image, asset
            // location and interactive flag in columns 0 to 4.
            AssetCatalog assetCatalog = (AssetCatalog) o;
            String st = assetCatalog.getUri();// asset catalog has own location
            if (st != null) {
               ContentReference cr = new ContentReference(st);
               String prodLoc = cr.getTarget().getId();
               String sUrl = vodRoot + "vod/" + "vodnode_" + prodLoc + "_"
                     + Session.getInstance().getCommunity().getId() + ".txt";
               GuideDataParser parser = getResponse(sUrl, prodLoc);
               if (parser == null) {
                  throw new IOException();
               }
               String title = parser.rows[0][0];
               int index = Integer.parseInt(parser.rows[0][1]);
               String imageUrl = parser.rows[0][2];
               String assetLocation = parser.rows[0][3];
               boolean interactive = Boolean.parseBoolean(parser.rows[0][4]);
               assetCatalog.setTitle((CharSequence) title);
               assetCatalog.setIndex(index);
               // build image
               if (imageUrl != null && imageUrl.length() > 1) {
                  // The image is set only for names longer than one character; otherwise any
                  // existing image is kept.
                  assetCatalog.setImage(new Image(getVodImageStem(), Uri.encode(imageUrl, "utf-8"), null, -1,
                        -1));
               }
               assetCatalog.setAssetLocation(assetLocation);
               assetCatalog.setInteractive(interactive);
            }
         }
      }
      catch (Exception ex) {
      }
   }

   /**
    * Downloads exteventinfo_<eventId>.xml for the event's channel and stores actors, directors,
    * description and production info; a missing channel id does nothing, and any parse or network
    * error leaves the event unchanged.
    */
   private void loadExtendedEventInfo(Event m) throws IOException {
      String DIRECTORS = null;
      InputStream is = null;
      if (!initialized) {
         startLoader();
      }
      if (m.getChannelId() != null) {
         String languageIds = Session.getInstance().getCommunity().getId().toString();
         // Slashes in the event id become underscores, so an id "a/b" maps to
         // exteventinfo_a_b.xml.
         String sUrl = epgRoot + "epg/" + getEpgVersion() + "/bin/" + m.getChannelId() + "/" + "exteventinfo_"
               + m.getId().trim().replace("/", "_") + ".xml";
         String url = sUrl;
         synchronized (this) {
            try {
               try {
                  is = HttpClient2.openStream(url, false, false);
               }
               catch (Exception ex) {
                  is = HttpClient2.openStream(url, false, false);// retry the request once more
               }
               // A pull parser walks the document once; only start tags are examined, and nextText
               // consumes each tag's text.
               XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
               factory.setNamespaceAware(true);
               XmlPullParser parser = factory.newPullParser();
               parser.setInput(is, null);
               String DESCRIPTION_TAG = "DESCRIPTION";
               String ACTORS_TAG = "ACTORS";
               String DIRECTORS_TAG = "DIRECTORS";
               String AUDIO_LANGUAGES_TAG = "AUDIO_LANGUAGES";
               String PRODUCTIONINFO_TAG = "PRODUCTIONINFO";
               String PRODUCTIONINFO = null;
               String DESCRIPTION = null;
               String ACTORS = null;
               int eventType = parser.getEventType();
               while (eventType != XmlPullParser.END_DOCUMENT) {
                  switch (eventType) {
                     case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (DESCRIPTION_TAG.equals(tag)) {
                           String val = parser.getAttributeValue(null, "lang");
                           // Only the description whose lang attribute equals the community id is
                           // kept; the other tags are taken regardless of language, and a later
                           // occurrence of a tag overwrites an earlier one.
                           if (languageIds.equals(val)) {
                              // the section sign separates lines
                              DESCRIPTION = parser.nextText().replace('\u00a7', '\n');
                           }
                        }
                        else if (ACTORS_TAG.equals(tag)) {
                           ACTORS = parser.nextText().replace('\u00a7', '\n');
                        }
                        else if (DIRECTORS_TAG.equals(tag)) {
                           DIRECTORS = parser.nextText().replace('\u00a7', '\n');
                        }
                        else if (AUDIO_LANGUAGES_TAG.equals(tag)) {
                           // Audio languages are read past but not stored.
                           parser.nextText();
                        }
                        else if (PRODUCTIONINFO_TAG.equals(tag)) {
                           PRODUCTIONINFO = parser.nextText().replace('\u00a7', '\n');
                        }
                        break;
                     default:
                        break;
                  } // switch
                  eventType = parser.next();
               } // while
               is.close();
               // Details are applied only after the whole document parsed, so a failure midway
               // sets none of them.
               m.setDetails(ACTORS, DIRECTORS, DESCRIPTION, PRODUCTIONINFO);
            }
            catch (Exception ex) {
            }
            finally {
               if (is != null) {
                  is.close();
               }
            }
         }
      }
   }

   /**
    * Builds "zw:assets/<id>?#<image>"; id 42 with image a.jpg gives "zw:assets/42?#a.jpg".
    */
   public static String createAssetCr(String prodLoc, String image) {
      StringBuilder operation = new StringBuilder();
      operation.append("zw:assets/").append(prodLoc).append("?").append("#");
      operation.append(image);
      return operation.toString();
   }

   public static String createCatalogCr(String prodLoc, String image) {
      StringBuilder operation = new StringBuilder();
      operation.append("zw:assetcatalogs/").append(prodLoc).append("?").append("#");
      operation.append(image);
      return operation.toString();
   }

   /**
    * Returns the first ';'-separated token after '#', or null when there is no '#' or it is the
    * first character; "x?#a.jpg;b.jpg" gives "a.jpg".
    */
   private static String extractFirstToken(String image) {
      String token = null;
      String part;
      int p = image.indexOf("#");
      // A '#' at index 0 is treated like no '#' at all.
      if (p > 0) {
         part = image.substring(p + 1);
      }
      else {
         part = null;
      }
      if (part != null && part.length() > 1) {
         // multiple tokens are separated by ;
         StringTokenizer tk = new StringTokenizer(part, ";");
         // With several tokens only the first is returned; the second is read and discarded.
         if (tk.countTokens() == 1) {
            token = tk.nextToken();
         }
         else {
            if (tk.countTokens() > 0) {
               token = tk.nextToken();
            }
            if (tk.countTokens() > 0) {
               tk.nextToken();
            }
         }
      }
      else {
         // A part of length 0 or 1 is returned as it stands, so "x#" gives "" and "x#k" gives "k".
         token = part;
      }
      return token;
   }

   /**
    * Concatenates the day key and channel position without a separator, for example "zw:events?i="
    * + dayKey + "3#img.png".
    */
   private static String createEventCr(String startTime, short csi, String image) {
      StringBuffer sb = new StringBuffer();
      sb.append("zw:events?i=").append(startTime).append(csi);
      sb.append("#").append(image);
      return trim(sb);
   }

   /**
    * Returns the buffer's contents as a String; no whitespace is removed.
    */
   public static String trim(StringBuffer sb) {
      String trimmed = sb.substring(0);
      return trimmed;
   }

   /**
    * Resolves the image of an asset, event or asset catalogue from the token after '#' in its URI,
    * placing it under the device-specific image directory; any other type throws RuntimeException.
    */
   @Override
   public Image getImage(ContentItem2 cs, boolean landscape) {
      String stem = "";
      String key = null;
      Image image = null;
      if (cs instanceof Asset) {
         Asset asset = (Asset) cs;
         stem = vodRoot + "/vod";
         String dpi = DisplayUtils.getMaxDpiName();
         String device = DisplayUtils.isXLargeScreen() ? "tablet" : "phone";
         // Asset images live under the VOD root.
         key = extractFirstToken(asset.getUri());// image part begins after #
         if (key == null) {
            // no image in the location: load it from the item data
            String id = asset.getId();
            String sUrl = vodRoot + "vod/" + "voditem_" + id + "_" + Session.getInstance().getCommunity().getId()
                  + ".txt";
            GuideDataParser parser = getResponse(sUrl, id);
            // Without an image in the URI, column 2 of the item's voditem file is used; a failed
            // fetch leaves the asset without an image.
            key = parser != null ? parser.rows[0][2] : null;
         }
         if (key != null) {
            stem += "/images/" + device + "/images_" + dpi + "/";
            image = new Image(stem, key, null, -1, -1);
         }
      }
      else if (cs instanceof Event) {
         Event event = (Event) cs;
         stem = epgRoot + "/epg";
         String dpi = DisplayUtils.getMaxDpiName();
         String device = DisplayUtils.isXLargeScreen() ? "tablet" : "phone";
         key = extractFirstToken(event.getUri());// image part begins after #
         if (key != null && key.length() > 1) {
            // Event images are served as JPEG, so a .png name of any case is swapped: "show.PNG"
            // becomes "show.jpg".
            if (key.toLowerCase().endsWith(".png")) {
               int e = key.length() - ".png".length();
               key = key.substring(0, e) + ".jpg";
            }
            // Landscape always uses the tablet 480dpi folder, whatever the device.
            if (landscape) {
               stem += "/images/" + "tablet" + "/images_" + "480dpi" + "/";
               image = new Image(stem, key, null, -1, -1);
            }
            else {
               stem += "/images/" + device + "/images_" + dpi + "/";
               image = new Image(stem, key, null, -1, -1);
            }
         }
      }
      else if (cs instanceof AssetCatalog) {
         AssetCatalog assetCatalog = (AssetCatalog) cs;
         stem = vodRoot + "/vod";
         String dpi = DisplayUtils.getMaxDpiName();
         String device = DisplayUtils.isXLargeScreen() ? "tablet" : "phone";
         key = extractFirstToken(assetCatalog.getUri());// image part begins after #
         if (key != null) {
            stem += "/images/" + device + "/images_" + dpi + "/";
            image = new Image(stem, key, null, -1, -1);
         }
      }
      else {
         // Unsupported item types fail loudly rather than returning null.
         throw new RuntimeException();
      }
      return image;
   }

   /**
    * Downloads the EPG zip for a channel and time, unpacks it into the app cache and merges it
    * into the database, then records the outcome in epgLoadedMap, persists it and notifies
    * observers.
    */
   private void loadEpgData(String eventId, Time time) {
      BufferedInputStream bis = null;
      FileOutputStream output = null;
      String epgKey = buildEpgKey(eventId, time);
      String sUrl = null;
      try {
         // The file is <key>.zip under the current version's bin folder.
         sUrl = epgRoot + "epg/" + getEpgVersion() + "/bin/" + epgKey + ".zip";
      }
      catch (Exception ex) {
         // Falls back to version 1.0 if the version lookup throws.
         sUrl = epgRoot + "epg/1.0/bin/" + epgKey + ".zip";
      }
      String loc = sUrl;
      String key = epgKey;
      if (epgKey.indexOf('/') > 0) {
         key = epgKey.substring(epgKey.indexOf('/') + 1);
      }
      // The zip and its unpacked folder sit directly under the app cache directory, named after
      // the key.
      final String cacheFolder = AppHelper.getAppContext().getCacheDir().getAbsolutePath();

      try {
         if (loc != null) {
            URL url = new URL(loc);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            bis = new BufferedInputStream(url.openStream());
            // The response body is copied in 1 KB chunks before unzipping; the content length is
            // not checked.
            output = new FileOutputStream(cacheFolder + "/" + key + ".zip");
            byte data[] = new byte[1024];
            int count;
            while ((count = bis.read(data)) != -1) {
               output.write(data, 0, count);
            }
            output.flush();
            output.close();
            bis.close();
            // The archive is unpacked into a folder named after the key, which mergeEpgFrom reads
            // below.
            HttpClient2.unzip(cacheFolder + "/" + key + ".zip", cacheFolder + "/"
                  + key);
         }
         EpgDatabaseHelper databaseHelper = EpgDatabaseHelper.getInstance(
               AppHelper.getAppContext().getApplicationContext());
         String mode;
         // When the helper flags its data invalid, the loaded map is emptied and the split modes
         // rebuild the table before merging; the flag is reset so this happens once.
         if (databaseHelper.isDataInvalid()) {
            clearEpgDataLoaded();
            mode = "overwrite";
            databaseHelper.resetDataInvalid();
         }
         else {
            mode = "";
         }
         boolean result = true;
         switch (epgMode) {
            // SINGLE_FILE merges into the existing rows and ignores mergeEpgFrom's result, so it
            // is recorded as loaded whenever no exception occurs.
            case EpgDeleteMode.SINGLE_FILE: // merge with existing items
               if (key != null) {
                  String filename = cacheFolder + "/" + key;
                  databaseHelper.mergeEpgFrom(filename);
               }
               break;
            case EpgDeleteMode.CHANNEL_DAY:
            case EpgDeleteMode.DAY:
            case EpgDeleteMode.CHANNEL:
               // Overwrite drops the table and recreates it with placeholder rows before merging.
               if ("overwrite".equals(mode)) {
                  databaseHelper.clearEpg();
                  createEpgTable();
               }
               if (key != null) {
                  String filename = cacheFolder + "/" + key;
                  // A false merge result records the key as failed with a timestamp, so
                  // isEventLoaded retries it after five minutes.
                  if (!databaseHelper.mergeEpgFrom(filename)) {
                     result = false;
                  }
               }
               break;
            default:
               break;
         }
         // The map's monitor guards the write against concurrent isEventLoaded and saveEpgState
         // calls.
         synchronized (epgLoadedMap) {
            if (result) {
               if (key != null) {
                  epgLoadedMap.put(key, "loaded");
               }
               else {
                  epgLoadedMap.put(key, "failed_" + System.currentTimeMillis());
               }
               new StringBuilder("GuideCompilerHandler.loadEventDataSync: ").append(key).append(" was ")
                     .append((String) epgLoadedMap.get(key));
            }
            else {
               epgLoadedMap.put(key, "failed_" + System.currentTimeMillis());
            }
         }
         // Persisting and posting happen for failed merges too, so listeners reload in either
         // case.
         saveEpgState();
         NotificationCenter crr = NotificationCenter.getInstance();
         crr.post(channelRequest);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         synchronized (epgLoadedMap) {
            // Any exception, such as a download or unzip failure, marks the key failed with the
            // current milliseconds; this state is not persisted from here.
            epgLoadedMap.put(key, "failed_" + System.currentTimeMillis());
         }
      }
      finally {
         try {
            if (output != null) {
               output.close();
            }
            if (bis != null) {
               bis.close();
            }
         }
         catch (IOException ex) {
         }
      }
   }

   /**
    * Restores the load map saved on the device, dropping entries that failed or were still
    * loading, since those downloads must be tried again; any deserialization error starts with an
    * empty map.
    */
   private void loadEpgLoadedMap() {
      DeviceHandler device = DeviceHandler.getInstance();
      boolean initFailed = false;
      try {
         epgLoadedMap = (HashMap) DeviceHandler.deserialize(device.get("epgDataLoaded", "epgDataLoaded"));
         // drop entries of failed or interrupted loads
         Iterator it = epgLoadedMap.keySet().iterator();
         while (it.hasNext()) {
            String key = (String) it.next();
            // Entries with a null value are kept.
            if (epgLoadedMap.get(key) != null
                  && (((String) epgLoadedMap.get(key)).startsWith("failed_") || ((String) epgLoadedMap
                        .get(key))
                        .startsWith("loading_"))) {
               it.remove();
            }
         }
      }
      catch (Exception ex) {
         // fresh startup 
         initFailed = true;
      }
      if (initFailed) {
         // Also covers a null stored value, which throws when the entries are iterated.
         epgLoadedMap = new HashMap();
      }
   }

   /**
    * Empties the in-memory map and overwrites the persisted map and version, so the next start
    * begins with no EPG file marked as loaded.
    */
   public void clearEpgDataLoaded() {
      synchronized (epgLoadedMap) {
         epgLoadedMap.clear();
         DeviceHandler device = DeviceHandler.getInstance();
         try {
            device.set("epgDataLoaded", "epgDataLoaded", "");
            // The version is reset to the Integer -1.
            device.set("epgDataVersion", "epgDataVersion", Integer.valueOf(-1));
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Writes the load map and the current server version to the device under the map's lock, so
    * both are saved as one consistent state.
    */
   final void saveEpgState() {
      synchronized (epgLoadedMap) {
         DeviceHandler device = DeviceHandler.getInstance();
         try {
            device.set("epgDataLoaded", "epgDataLoaded", epgLoadedMap);
            device.set("epgDataVersion", "epgDataVersion", getEpgVersion());
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Creates the epg table and fills it with placeholder rows for every channel across the window,
    * then adds a unique index on (csi, start).
    */
   final void createEpgTable() {
      SQLiteDatabase db = EpgDatabaseHelper.getInstance(AppHelper.getAppContext()).getWritableDatabase();
      synchronized (dbLock) {
         db.execSQL("CREATE TABLE epg (title TEXT, start INTEGER, duration INTEGER, genre TEXT, rating INTEGER, csi INTEGER, eventId TEXT, flags INTEGER, seriesInfo TEXT, assetId TEXT, overviewImage TEXT)");
         runPragma(db, "PRAGMA synchronous=OFF");
         runPragma(db, "PRAGMA journal_mode=OFF");
         runPragma(db, "PRAGMA count_changes=OFF");
         // One compiled statement is reused for every row, with its bindings cleared after each
         // execute.
         SQLiteStatement si = db.compileStatement(
               "INSERT OR REPLACE INTO epg(csi,start,duration,eventId) VALUES (?,?,?,?)");
         try {
            db.beginTransaction();
            if (offsetTable != null) {
               // placeholder entries of 12 h for each channel over the whole window
               for (short i = 0; i < offsetTable.getCount(); i++) {
                  // Rows start every 12 hours from windowStart up to but not including windowEnd,
                  // each 720 minutes long with eventId DUMMY_<start>; a 48-hour window gives 4
                  // rows per channel.
                  for (int u = windowStart; u < windowEnd; u += 12 * 3600) {
                     si.bindString(1, String.valueOf(i));
                     si.bindString(2, String.valueOf(u));
                     si.bindString(3, "720");
                     si.bindString(4, "DUMMY_" + u);
                     si.execute();
                     si.clearBindings();
                  }
               }
            }
            db.setTransactionSuccessful();
            // Created inside the open transaction; afterwards an INSERT OR REPLACE with the same
            // channel and start replaces a placeholder instead of adding a duplicate row.
            db.execSQL("CREATE UNIQUE INDEX csi_index ON epg (csi,start)");
         }
         catch (Exception ex) {
            ex.printStackTrace();
            // On error the finally block still ends the transaction and closes the statement;
            // setTransactionSuccessful may already have run by then.
            return;
         }
         finally {
            db.endTransaction();
            si.close();
         }
      }
   }

   private static void runPragma(SQLiteDatabase db, String sql) {
      Cursor c = db.rawQuery(sql, null);
      try {
         c.moveToFirst();
      }
      finally {
         c.close();
      }
   }

   /**
    * Builds a loader over the content provider for one channel's events before endTimeInSeconds,
    * optionally filtered by genre, after asking preload to fetch the matching EPG file.
    */
   @Override
   public android.support.v4.content.CursorLoader getCursorLoader(String serviceId, long from, long endTimeInSeconds,
         ArrayList genres,
         ArrayList excludeGenres) {
      String[] data = null;
      short ci = findChannelIndex(serviceId);
      Time time = new Time();
      time.set(endTimeInSeconds * 1000);
      // Only starts a background download, so the first results can come from the database before
      // new data is merged.
      preload(null, serviceId, time);
      ArrayList sa = new ArrayList();
      String selection = null;
      // With a positive from, events strictly between from and the end are selected and a
      // rownumber column is added; otherwise every event starting before the end is returned.
      if (from > 0) {
         sa.add(String.valueOf(ci));
         sa.add(String.valueOf(from));
         sa.add(String.valueOf(endTimeInSeconds));
         data = new String[1 + epgColumns.length];
         for (int i = 0; i < epgColumns.length; i++) {
            data[i] = epgColumns[i];
         }
         // number of events of the channel starting at or before "from"
         data[epgColumns.length] = "(SELECT COUNT(*) FROM epg WHERE start <= " + from + " AND csi=" + ci
               + ") AS rownumber";
         // The three "?" placeholders match the three values added to sa above, in the same order.
         selection = "csi=? AND start > ? AND start < ?";
      }
      else {
         sa.add(String.valueOf(ci));
         sa.add(String.valueOf(endTimeInSeconds));
         selection = "csi=? AND start<?";
      }
      // Genres a and b with excluded c give "... AND (genre IN (?,?) OR genre NOT IN (?))", and
      // arguments are appended in that order.
      if (genres != null && genres.size() > 0) {
         selection += " AND (genre IN (";
         for (int i = 0; i < genres.size(); i++) {
            selection += "?";
            if (i < genres.size() - 1) {
               selection += ",";
            }
         }
         selection += ")";
         sa.addAll(genres);
      }
      if (excludeGenres != null && excludeGenres.size() > 0) {
         if (genres != null && genres.size() > 0) {
            selection += " OR genre NOT IN (";
         }
         else {
            selection += " AND genre NOT IN (";
         }
         for (int i = 0; i < excludeGenres.size(); i++) {
            selection += "?";
            if (i < excludeGenres.size() - 1) {
               selection += ",";
            }
         }
         selection += ")";
         sa.addAll(excludeGenres);
      }
      // Closes the group opened by "(genre IN", which wraps both lists when included genres are
      // given.
      if (genres != null && genres.size() > 0) {
         selection += ")";
      }
      String[] selectionArgs = (String[]) sa.toArray(new String[sa.size()]);
      // The base projection is used unless from > 0 added the row-number column.
      return new android.support.v4.content.CursorLoader(AppHelper.getAppContext(), SqlDbProvider.contentUri,
            data == null ? epgColumns : data, selection, selectionArgs, null);
   }

   /**
    * Starts a background download for the channel's EPG file unless it is already recorded or the
    * time falls outside the window; returns the started task or null.
    */
   @Override
   public BackgroundTask preload(BackgroundTask task, String serviceId, Time time) {
      BackgroundTask bg = null;
      long milliSeconds = time.toMillis(true);
      int currentTimeInSeconds = (int) (milliSeconds / 1000);
      // The bounds are inclusive; the time is converted with Time.toMillis(true).
      if (!isEventLoaded(serviceId, time) && currentTimeInSeconds >= windowStart && currentTimeInSeconds <= windowEnd) {
         if (task != null) {
            task.setPriority(false);
         }
         bg = startEpgDownload(serviceId, time);
      }
      return bg;
   }

   /**
    * Starts a GuideDownloadTask with the file URL, the local key without the channel prefix, and
    * an empty mode; a version lookup error returns null.
    */
   private BackgroundTask startEpgDownload(String eventId, Time time) {
      BackgroundTask bg = null;
      try {
         String epgKey = buildEpgKey(eventId, time);
         String url = epgRoot + "epg/" + getEpgVersion() + "/bin/" + epgKey + ".zip";
         // For example "17/twintv_id17_D_C" becomes "twintv_id17_D_C".
         String key = epgKey.indexOf('/') > 0 ? epgKey.substring(epgKey.indexOf('/') + 1) : epgKey;
         bg = new GuideDownloadTask(this).start(new String[] { url, key, "" });
      }
      catch (IOException ex) {
         ex.printStackTrace();
         bg = null;
      }
      return bg;
   }

   /**
    * Builds the server-side file key from the split mode, the yyyyMMdd day of time and the
    * community id C; any other mode returns "". CHANNEL_DAY puts the channel first, followed by a
    * slash.
    */
   private static String buildEpgKey(String eventId, Time time) {
      String epgKey = "";
      String day = time.format("%Y%m%d");
      String id = Session.getInstance().getCommunity().getId().toString();
      switch (epgMode) {
         case EpgDeleteMode.SINGLE_FILE:
            epgKey = "twintv_" + id;
            break;
         case EpgDeleteMode.CHANNEL_DAY:
            // Channel 17 on day D gives "17/twintv_id17_D_C".
            epgKey = eventId + "/" + "twintv_id" + eventId + "_" + day + "_" + id;
            break;
         case EpgDeleteMode.DAY:
            epgKey = "twintv_" + day + "_" + id;
            break;
         case EpgDeleteMode.CHANNEL:
            epgKey = eventId + "/" + "twintv_id" + eventId + "_" + id;
            break;
      }
      return epgKey;
   }

   /**
    * Reports whether the file for this channel and time is recorded as loaded or recently failed,
    * after resetting all state if the server version no longer matches the stored one.
    */
   private boolean isEventLoaded(String serviceId, Time time) {
      synchronized (epgLoadedMap) {
         DeviceHandler device = DeviceHandler.getInstance();
         String oldVersion = (String) device.get("epgDataVersion", "epgDataVersion");
         try {
            // Checked only once the version has been fetched; a mismatch empties the map, saves
            // it, and in any mode other than NONE starts a full database rebuild.
            if (cachedEpgVersion != null && !getEpgVersion().equals(oldVersion)) {
               epgLoadedMap.clear();
               saveEpgState();
               if (epgMode != EpgDeleteMode.NONE) {
                  GuideDownloadTask task = new GuideDownloadTask(this);
                  task.start(new String[] { null, null, "overwrite" }); // refresh epg database
               }
            }
         }
         catch (IOException ex) {
            ex.printStackTrace();
         }
         // The map is keyed by the file part without the channel prefix, matching what loadEpgData
         // stores.
         String epgKey = buildEpgKey(serviceId, time);
         if (epgKey.indexOf('/') > 0) {
            epgKey = epgKey.substring(epgKey.indexOf('/') + 1);
         }
         final String oldState = (String) epgLoadedMap.get(epgKey);
         // A failure younger than 300 × 1000 ms, that is five minutes, is kept so it still counts
         // as present and no new download starts; older failures are removed so the file is tried
         // again.
         if (oldState != null && oldState.startsWith("failed_")) {
            final int i = oldState.indexOf("_");
            final long startTime = System.currentTimeMillis();
            final long loadTime = Long.parseLong(oldState.substring(i + 1));
            if (startTime < loadTime + 300 * 1000) {
               // failed within the last 5 minutes
            }
            else {
               epgLoadedMap.remove(epgKey);
            }
         }
         // Any remaining entry, loaded or a recent failure, counts as loaded.
         return epgLoadedMap.containsKey(epgKey);
      }
   }

}
