/*
 * Connects the app to a TV back end that is addressed through a root URL setting plus a "cmd"
 * query parameter. It covers account login and device registration, a cache of subscribed
 * channels, entitlement checks, play-lease handling and programme search. Every back-end call goes
 * through sendRequest, which fetches the URL and turns the JSON reply into nested Maps and Lists.
 * It treats a non-zero "status" as an error unless the caller listed that status as expected.
 * Entitlement checks and lazyLoad read the channel map that only loadChannels fills, so a login
 * must come first. State lives in one shared instance: the household, the channel map, the current
 * lease id and a re-login flag.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.EntitledItem;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.api.SupportedFeatures;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspialHandler
        implements AccountProvider, Entitlements, ActionLogger,
        ChannelProvider {


    /**
     * Created lazily by getInstance and dropped by reset.
     */
    private static EspialHandler instance = null;
    /**
     * Set by createHousehold, cleared at the start of login() and by resetAccount; null means
     * there is no authorized session.
     */
    private Household household = null;

    /**
     * Maps a channel id to its ChannelEntry and is built once by loadChannels. It stays null until
     * the first load, so isEntitled and lazyLoad depend on a prior login.
     */
    private Map channelMap = null;
    /**
     * Set while sendRequest performs an automatic re-login, so the requests that login issues
     * cannot start a second, nested re-login.
     */
    private boolean reloginInProgress = false;
    /**
     * Main-thread handler on which lease renewals are scheduled; it is fetched once, when the
     * class loads.
     */
    static Handler mainHandler;
    static {
        mainHandler = AppHelper.getMainHandler();
    }

    /**
     * Private constructor to prevent instantiation of this Singleton.
     */
    private EspialHandler() {
    }

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static EspialHandler getInstance() {
        if (instance == null) {
            instance = new EspialHandler();
        }
        return instance;
    }

    /**
     * Forgets the shared instance, so the next getInstance starts with no household, no channel
     * map and no lease id.
     */
    public static void reset() {
        instance = null;
    }

    // Access control

    @Override
    public EntitlementResult isEntitled(Object item) {
        // Starts at noLicense and each check below may overwrite it. Any exception on the way,
        // such as a channel URI that does not parse or a channel map not yet loaded, is caught and
        // leaves the last value that was set.
        EntitlementResult result = EntitlementResult.noLicense;
        try {
            if (item instanceof Feature) {
                Feature f = (Feature) item;
                // Feature.none is granted, while fRemoteControl and every other feature keep
                // noLicense.
                if (f == Feature.none) {
                    result = EntitlementResult.ok;
                }
                if (f == Feature.fRemoteControl) {
                    result = EntitlementResult.noLicense;
                }
            }
            // Entitled items and events are granted without asking the back end.
            if (item instanceof EntitledItem) {
                result = EntitlementResult.ok;
            }
            if (item instanceof Event) {
                result = EntitlementResult.ok;
            }
            // A channel is granted only when loadChannels saw "OTT" in its subscription list. The
            // key is the target id of the channel URI, the same id that loadChannels stored.
            if (item instanceof Channel) {
                Channel ch = (Channel) item;
                ContentReference cr = new ContentReference(ch.getUri());
                String id = cr.getTarget().getId();

                ChannelEntry ie = (ChannelEntry) channelMap.get(id);
                if (ie != null && ie.subscribed) {
                    result = EntitlementResult.ok;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Recording & playback

    @Override
    public void startPlayback(ContentItem2 item) throws HandlerException {
        // For a programme event, the lease is requested for the channel it airs on.
        if (item instanceof ChannelEvent) {
            requestPlayLease(((ChannelEvent) item).getChannel());
        }
        if (item instanceof Channel) {
            requestPlayLease((Channel) item);
        }
    }

    @Override
    public void stopPlayback(ContentItem2 item) throws HandlerException {
        // Both channels and events release the one current lease, because only a single
        // playLeaseId is kept.
        if (item instanceof ChannelEvent) {
            cancelPlayLease();
        }
        if (item instanceof Channel) {
            cancelPlayLease();
        }
    }

    // Household & Session

    @Override
    public Household getHousehold() {
        // Returns whatever the last login or reset left, which may be null.
        return household;
    }

    /**
     * Silent re-login from stored credentials, which sendRequest also calls on session errors. The
     * household is cleared before the authorization check, so an unauthorized device gets null
     * back, yet loadChannels still runs.
     */
    @Override
    public Household login() throws HandlerException {
        // try to login with stored userName and password
        String userName = Preferences.getStoredString("espial.userName", null);
        String password = Preferences.getStoredString("espial.password", null);

        if (userName != null && password != null) {
            Map contents = requestLogin(userName, password);
            household = null;
            // A missing deviceAuthorized value counts as false.
            if ((contents.get("deviceAuthorized") == null ? false
                    : ((Boolean) contents.get("deviceAuthorized")))) {

                createHousehold(userName, password);
            }
            loadChannels();
        }

        return household;
    }

    /**
     * Builds a new household with a fresh random UUID on every call, so the id changes with each
     * login.
     */
    private void createHousehold(String userName, String password) {
        String uuid;
        uuid = UUID.randomUUID().toString();
        String userNamePrefix = "operator.example\\";
        if (userName.startsWith(userNamePrefix)) {
            userName = userName.substring(userNamePrefix.length());
        }

        household = new Household(uuid, userName, userName, password, "1234", false, null, 0);

        // Communities are taken from the current Session and set on the household.
        List sessionIds = Session.getInstance().getCommunities();
        for (Object sessionId : sessionIds) {

        }

        household.setCommunities(sessionIds);
    }

    @Override
    public Household login(String userName, String password)
            throws HandlerException {

        String[] passwd;

        // Exchanges the typed credentials for the uid/psw pair returned by a separate
        // authentication service. That pair is stored, and silent re-logins use it later.
        passwd = authenticateOperator(userName, password);
        Preferences.storeString("espial.userName", passwd[0]);
        Preferences.storeString("espial.password", passwd[1]);

        Map contents = requestLogin(passwd[0], passwd[1]);
        // A missing or false deviceAuthorized triggers device registration. Status 1913 is
        // accepted as a non-error reply, and unlockIfFail allows one re-login retry on session
        // errors.
        if ((contents.get("deviceAuthorized") == null ? true
                : !((Boolean) contents.get("deviceAuthorized")))) {
            String rootURL = Preferences.getSetting("espial.root", null);
            String deviceId = TwinTVVideoView.getUniqueIdentifier(AppHelper.getActivity());

            String deviceName = Build.BRAND;
            deviceName += "/" + Build.MODEL;

            String url = rootURL + "?cmd=act_adm_ottdev_reg" //
                    + HttpClient2.queryParam("device", (CharSequence) deviceId) //
                    + HttpClient2.queryParam("devname", (CharSequence) deviceName) //
                    + HttpClient2.queryParam("devmdlost", (CharSequence) "GOOGLE_ANDROID")//
                    + HttpClient2.queryParam("devosver",
                    (CharSequence) Build.VERSION.RELEASE)//
                    + HttpClient2.queryParam("devmdlname", (CharSequence) Build.MODEL)//
                    + HttpClient2.queryParam("devmdlt",
                    (CharSequence) (DisplayUtils.isXLargeScreen()
                            ? "TABLET" : "SMART_PHONE"))
                    + HttpClient2.queryParam("devmdlvndr", (CharSequence) "UNKNOWN")//
                    + HttpClient2.queryParam("cadrm", (CharSequence) "vmx/omi3");//

            long expectedResponses[] = {1913};
            boolean unlockIfFail = true;

            sendRequest(url, expectedResponses, unlockIfFail);
        }

        // The household is built from the name and password the user typed, not from the pair that
        // authenticateOperator returned.
        createHousehold(userName, password);
        loadChannels();

        return household;
    }

    /**
     * Token login is not supported here and always returns null.
     */
    @Override
    public Household login(String token) {
        return null;

    }

    /**
     * Runs only while channelMap is null, so after one successful load later calls are no-ops
     * until reset. A channel whose list is ["DTT", "ott"] is marked subscribed, because the
     * comparison ignores case; a missing list leaves the channel unsubscribed.
     */
    private void loadChannels() throws HandlerException {
        if (channelMap == null) {

            String rootUrl = Preferences.getSetting("espial.root", null);
            String url = rootUrl + "?cmd=tv_get_channels"
                    + HttpClient2.queryParam("type", (CharSequence) "SUBSCRIBED");

            Map contents = sendRequest(url, null, true);

            channelMap = new HashMap();
            List channels = (List) contents.get("channels");
            for (Object ch : channels) {
                Map chData = (Map) ch;
                ChannelEntry entry = new ChannelEntry();
                entry.id = (String) chData.get("id");
                entry.subscribed = false;
                if (chData.get("subscribed") != null) {
                    List subscribed = (List) chData.get("subscribed");
                    for (Object sub : subscribed) {
                        String subscription = (String) sub;
                        if ("OTT".equalsIgnoreCase(subscription)) {
                            entry.subscribed = true;
                        }
                    }
                }
                channelMap.put(entry.id, entry);
            }
        }
    }

    /**
     * Passes false so a session error is thrown rather than starting a re-login. Neither the
     * household nor the stored credentials are touched.
     */
    @Override
    public void logout() throws HandlerException {
        String rootUrl = Preferences.getSetting("espial.root",
                null);
        String url = rootUrl + "?cmd=logout";
        sendRequest(url, null, false);
    }

    /**
     * With stored credentials, it first verifies them with the back end and then deletes this
     * device's registration. The credentials and household are cleared in every path that ends
     * without an exception.
     */
    @Override
    public void resetAccount() throws HandlerException {
        String userName = Preferences.getStoredString("espial.userName", null);
        String password = Preferences.getStoredString("espial.password", null);
        if (userName != null && password != null) {
            try {
                String rootUrl = Preferences.getSetting("espial.root", null);

                // now verify the user
                String username = Preferences.getStoredString("espial.userName", null);
                String passwordCheck = Preferences.getStoredString("espial.password",
                        null);
                String urlForVerify = rootUrl + "?cmd=act_adm_verify_enter"
                        + HttpClient2.queryParam("uid", (CharSequence) username)
                        + HttpClient2.queryParam("psw", (CharSequence) passwordCheck);
                urlForVerify += "&dur=" + 30;
                // If verification fails, the stored credentials and household are wiped before the
                // error is rethrown, so the device-delete request is never sent.
                sendRequest(urlForVerify, null, true);
            } catch (HandlerException e) {
                // when this goes wrong we want to remove the information
                Preferences.storeString("espial.userName", null);
                Preferences.storeString("espial.password", null);
                household = null;
                throw e;
            }

            String rootUrl = Preferences.getSetting("espial.root", null);
            String url = rootUrl + "?cmd=act_adm_ottdev_del"
                    + HttpClient2.queryParam("device",
                    (CharSequence) TwinTVVideoView
                            .getUniqueIdentifier(AppHelper.getActivity()));
            sendRequest(url, null, true);
        }

        // remove userName and password from SP
        Preferences.storeString("espial.userName", null);
        Preferences.storeString("espial.password", null);
        household = null;

    }

    /**
     * Accepts the household and ignores it.
     */
    @Override
    public void updateHousehold(Household household) {
    }

    // Ads

    @Override
    public Image getImage(ContentItem2 item, boolean background) {
        // Always returns null.
        return null;
    }

    // Logging

    @Override
    public void logScreenOpen(ActionEvent event, MenuGroup menuGroup, ContentItem2 item,
            ContentItem2 parentItem) {
    }

    @Override
    public void logScreenClose(ActionEvent event, MenuGroup menuGroup) {
    }

    @Override
    public void logPlayStart(ActionEvent event, ContentItem2 item, int position) {
    }

    @Override
    public void logPlayStop(ActionEvent event, ContentItem2 item) {
    }

    @Override
    public void logAction(ActionEvent event, String action, String[] params) {
    }

    // Access to content

    @Override
    public BackgroundTask preload(BackgroundTask progress, String div, Time date) {
        // Always returns null.
        return null;
    }

    @Override
    public boolean isSupported(int whatever) {
        int feature = SupportedFeatures.FIRST_FEATURE;
        return false;
    }

    @Override
    public List getItems(ContentReference contentRef) {
        // The target type chooses the handler method. For example, a reference whose type is
        // "events" resolves to getEvents, because names are compared ignoring case.
        String methodName = "get" + contentRef.getTarget().getType();

        try {
            // Only this class's own methods are searched, and the first name match is invoked with
            // the reference as its single argument. A match whose parameters differ ends in the
            // IllegalArgumentException branch.
            Method[] methods = this.getClass().getDeclaredMethods();

            // content types are resolved to the matching get<Type> method by name
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase(methodName)) {

                    Object result = method.invoke(this, contentRef);
                    return (List) result;
                }
            }

            Log.e("TWINTV",
                    "The following method [" + methodName
                            + "] could not be resolved for: " + contentRef.toString()
                            + " in " + this.getClass().getSimpleName());
        } catch (IllegalArgumentException e) {
            Log.e("TWINTV",
                    "Something went wrong when trying to resolved contentreference: "
                            + contentRef + " in " + this.getClass().getSimpleName());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV",
                    "Something went wrong when trying to resolved contentreference: "
                            + contentRef + " in " + this.getClass().getSimpleName());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV",
                    "Something went wrong when trying to resolved contentreference: "
                            + contentRef + " in " + this.getClass().getSimpleName());
            // The cause is printed because it holds the exception thrown inside the invoked
            // method.
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }

        // Each failure, including an unresolved name, yields an empty list rather than null.
        return new ArrayList();
    }

    /**
     * Returns an empty list when the reference has no "keywords" parameter; otherwise it returns
     * the events found by searchEvents.
     */
    public List getEvents(ContentReference contentRef) throws HandlerException {

        List events = new ArrayList();
        String keywords = (String) contentRef.getParams().get("keywords");
        if (keywords != null)
            events.addAll(searchEvents(keywords));

        return events;
    }

    /**
     * Always returns an empty list.
     */
    public List getAssets(ContentReference contentRef) {

        ArrayList assets = new ArrayList();
        contentRef.getParams().get("keywords");

        return assets;

    }

    /**
     * Always returns an empty list.
     */
    public List getApps(ContentReference contentRef) {
        new StringBuilder("IViewHandler.getApps: ").append(contentRef.toString());

        ArrayList apps = new ArrayList();
        contentRef.getParams().get("keywords");
        return apps;

    }

    /**
     * Delegates to IViewHandler.getStaticChannels. The search methods treat a non-null result here
     * as proof that an event's channel is known.
     */
    public List getChannels(ContentReference contentRef) {
        return IViewHandler.getStaticChannels(contentRef);

    }

    /**
     * Returns an empty list without "keywords"; otherwise it returns the sorted, distinct titles
     * from searchKeywords.
     */
    @Override
    public List getKeywordSuggestions(ContentReference contentRef)
            throws HandlerException {

        List suggestions = new ArrayList();
        String keywords = (String) contentRef.getParams().get("keywords");
        if (keywords != null)
            suggestions.addAll(searchKeywords(keywords));

        return suggestions;
    }

    @Override
    public void lazyLoad(ContentItem2 item) {
        // Only channels are handled. The play URL is fetched once per channel entry and cached in
        // ie.playUrl, and later calls reuse it.
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            try {
                ContentReference cr = new ContentReference(
                        channel.getUri());
                String id = cr.getTarget().getId();

                ChannelEntry ie = (ChannelEntry) channelMap.get(id);
                if (ie != null) {

                    if (ie.playUrl == null) {

                        String root = Preferences.getSetting(
                                "espial.root", null);
                        String url = root + "?cmd=tv_get_channel_url"
                                + HttpClient2.queryParam("chn", (CharSequence) id);

                        Map contents = sendRequest(url, null, true);

                        // Only the first entry of "playURLs" is used, and its "url" must be a
                        // String.
                        if (contents.get("playURLs") != null
                                && ((List) contents.get("playURLs")).size() > 0
                                && ((Map) ((List) contents.get("playURLs")).get(0))
                                .get("url") instanceof String) {

                            ie.playUrl = (String) ((Map) ((List) contents
                                    .get("playURLs")).get(0)).get("url");

                        } else {

                            // EAGC1 means the reply had no usable URL; EAGC2 below means the
                            // channel is not in the subscribed map.
                            throw new HandlerException("EAGC1_" + id);

                        }
                    }
                    channel.setPlaybackUrl(ie.playUrl);

                } else {

                    throw new HandlerException("EAGC2_" + id);

                }
            } catch (HandlerException he) {
                // Errors are posted to the UI instead of being thrown, because the override
                // declares no exception.
                TwinTVBaseActivity.postResultToUi(he);
            }
        }

    }

    // Implementation

    private Map requestLogin(String userName, String password)
            throws HandlerException {
        // Sends the device id and a fixed devosver value. Status 100 is accepted as a non-error
        // reply, and callers then check deviceAuthorized in the returned map.
        String rootUrl = Preferences.getSetting("espial.root", null);
        String deviceId = TwinTVVideoView.getUniqueIdentifier(AppHelper.getActivity());

        String url = rootUrl + "?cmd=login" + HttpClient2.queryParam("uid", (CharSequence) userName)
                + HttpClient2.queryParam("psw", (CharSequence) password)
                + HttpClient2.queryParam("device", (CharSequence) deviceId)
                + HttpClient2.queryParam("devosver", (CharSequence) "6.1");

        long expectedResponses[] = new long[] {100};
        boolean unlockIfFail = true;

        Map res = sendRequest(url, expectedResponses, unlockIfFail);

        return res;

    }

    /**
     * Id of the current lease, or null when there is none; each renewal replaces it with the id
     * the back end returns.
     */
    String playLeaseId = null;
    /**
     * Renewal is scheduled this many milliseconds (10 s) before the lease expires.
     */
    static int renewMarginMillis = 10 * 1000;
    /**
     * Runnable posted on mainHandler for each renewal; cancelPlayLease removes it.
     */
    Runnable leaseRenewRunnable = new EspialStartRunnable(this);

    /**
     * Renews the current lease and schedules the next renewal the same way requestPlayLease does,
     * so each renewal sets up the one after it.
     */
    static void renewPlayLease(EspialHandler handler) throws HandlerException {
        String rootUrl = Preferences.getSetting("espial.root", null);

        String url = rootUrl + "?cmd=tv_play_lease_renew"
                + HttpClient2.queryParam("lease", (CharSequence) handler.playLeaseId);

        Map resp = handler.sendRequest(url, null, true);
        Map lease = (Map) resp.get("mediaPlayLease");
        handler.playLeaseId = (String) lease.get("id");
        long expiry = (Long) lease.get("expiry");
        long sysTime = (Long) resp.get("sysTime");
        // Both times come from the server, so the device clock does not affect the delay. For
        // example, expiry 1,000,060,000 and sysTime 1,000,000,000 give 60,000 − 10,000 = 50,000
        // ms.
        mainHandler.postDelayed(handler.leaseRenewRunnable, expiry - sysTime - renewMarginMillis);
    }

    private void requestPlayLease(Channel channel) throws HandlerException {
        String rootUrl = Preferences.getSetting("espial.root", null);
        ContentReference cr = new ContentReference(channel.getUri());
        String chanId = cr.getTarget().getId();
        String deviceId = TwinTVVideoView.getUniqueIdentifier(AppHelper.getActivity());

        String url = rootUrl + "?cmd=tv_play_lease_new"
                + HttpClient2.queryParam("chn", (CharSequence) chanId)
                + HttpClient2.queryParam("device", (CharSequence) deviceId);

        // The reply must contain "mediaPlayLease" with a String id and a numeric expiry, and a
        // numeric "sysTime". The casts to Long rely on toMap widening integers.
        Map resp = sendRequest(url, null, true);
        Map lease = (Map) resp.get("mediaPlayLease");
        playLeaseId = (String) lease.get("id");
        long expiry = (Long) lease.get("expiry");
        long sysTime = (Long) resp.get("sysTime");
        mainHandler.postDelayed(leaseRenewRunnable, expiry - sysTime - renewMarginMillis);
    }

    private void cancelPlayLease() throws HandlerException {
        // Does nothing without a lease. The pending renewal is removed before the cancel request,
        // so it cannot fire during that request.
        if (playLeaseId != null) {
            mainHandler.removeCallbacks(leaseRenewRunnable);

            String rootUrl = Preferences.getSetting("espial.root", null);

            String url = rootUrl + "?cmd=tv_play_lease_cancel"
                    + HttpClient2.queryParam("lease", (CharSequence) playLeaseId);

            sendRequest(url, null, true);
            // The id is cleared only after the cancel request returns; if the request throws, the
            // id stays set.
            playLeaseId = null;
        }
    }

    private List searchEvents(String searchFor) throws HandlerException {
        List events = new ArrayList();

        String rootUrl = Preferences.getSetting("espial.root", null);
        String deviceId = TwinTVVideoView.getUniqueIdentifier(AppHelper.getActivity());

        // The search window spans epg.days days (default 2), starting epg.days.offset days
        // (default 0) from the start time that TimeUtils builds for today in the default time
        // zone.
        String days = Preferences.getSetting("epg.days", "2");
        int reqdays = Integer.parseInt(days);
        String skip = Preferences.getSetting("epg.days.offset", "0");
        int skipdays = Integer.parseInt(skip);
        // Times are epoch seconds held in an int. The 1000L multiplier below makes the product a
        // long, so the milliseconds do not overflow.
        int nowdate = (int) (System.currentTimeMillis() / 1000);
        nowdate = TimeUtils.constructTimeFromHoursInUtc(nowdate, 0, TimeZone.getDefault());
        nowdate = TimeUtils.addDays(nowdate, skipdays, TimeZone.getDefault());
        int startDate = nowdate;
        nowdate = TimeUtils.addDays(nowdate, reqdays, TimeZone.getDefault());
        int endDate = nowdate;

        // Results are capped at 200 and limited to the OTT network.
        String url = rootUrl + "?cmd=tv_search_events"
                + HttpClient2.queryParam("kwds", (CharSequence) searchFor)
                + HttpClient2.queryParam("nmax", (CharSequence) "200")
                + HttpClient2.queryParam("from", (CharSequence) ("" + startDate * 1000L))
                + HttpClient2.queryParam("to", (CharSequence) ("" + endDate * 1000L))
                + HttpClient2.queryParam("ntwk", (CharSequence) "OTT");

        Map contents = sendRequest(url, null, true);

        List evdata = (List) contents.get("events");
        for (Object ev : evdata) {
            Map evData = (Map) ev;

            String evtId = (String) evData.get("id");
            String evtTitle = (String) evData.get("title");
            String evtChanid = (String) evData.get("channelID");

            // Events whose channel lookup returns null are skipped.
            List<Channel> xx = getChannels(new ContentReference(
                    "zw:channels/" + evtChanid));
            if (xx != null) {

                // Start and end are millisecond longs, read through the Long widening in toMap and
                // passed to Time.set.
                long evtStartTime = (Long) evData.get("startDateTime");
                long evtStopTime = (Long) evData.get("endDateTime");

                Time evStartTime = new Time();
                evStartTime.set(evtStartTime);

                Time evEndTime = new Time();
                evEndTime.set(evtStopTime);
                Event ee = new Event(evtId, evtTitle, evStartTime, evEndTime,
                        evtChanid, 0);

                String desc = "";
                // A missing shortDesc, or a non-String one such as JSON null, leaves the
                // description empty.
                Object shortDesc = (Object) evData.get("shortDesc");
                if (shortDesc != null && shortDesc instanceof String) {
                    desc = (String) shortDesc;
                }
                ee.setDetails("", "", desc, "");

                ee.setStatus(0);

                ee.setImage(null);

                events.add(ee);

            }

        }
        return events;
    }

    /**
     * Uses the same time window as searchEvents and adds flds=1 to the search. It keeps one copy
     * of each title from a known channel, sorted, so "News", "Film", "News" yield ["Film",
     * "News"].
     */
    private List searchKeywords(String searchFor) throws HandlerException {
        List keywords = new ArrayList();

        String rootUrl = Preferences.getSetting("espial.root", null);
        String deviceId = TwinTVVideoView.getUniqueIdentifier(AppHelper.getActivity());

        String daysToShow = Preferences.getSetting("epg.days", "2");
        int days = Integer.parseInt(daysToShow);
        String daysOffset = Preferences.getSetting("epg.days.offset", "0");
        int daysOffsetInteger = Integer.parseInt(daysOffset);
        int today = (int) (System.currentTimeMillis() / 1000);
        today = TimeUtils.constructTimeFromHoursInUtc(today, 0, TimeZone.getDefault());
        today = TimeUtils.addDays(today, daysOffsetInteger, TimeZone.getDefault());
        int fromToFetch = today;
        today = TimeUtils.addDays(today, days, TimeZone.getDefault());
        int toToFetch = today;

        String url = rootUrl + "?cmd=tv_search_events"
                + HttpClient2.queryParam("kwds", (CharSequence) searchFor)
                + HttpClient2.queryParam("flds", (CharSequence) "1")
                + HttpClient2.queryParam("nmax", (CharSequence) "200")
                + HttpClient2.queryParam("from", (CharSequence) ("" + fromToFetch * 1000L))
                + HttpClient2.queryParam("to", (CharSequence) ("" + toToFetch * 1000L))
                + HttpClient2.queryParam("ntwk", (CharSequence) "OTT");

        Map contents = sendRequest(url, null, true);

        List evdata = (List) contents.get("events");
        for (Object ev : evdata) {

            Map evData = (Map) ev;
            String evtChanid = (String) evData.get("channelID");

            List<Channel> xx = getChannels(new ContentReference(
                    "zw:channels/" + evtChanid));
            if (xx != null) {
                String evtTitle = (String) evData.get("title");
                if (!keywords.contains(evtTitle))
                    keywords.add(evtTitle);
            }

        }
        Collections.sort(keywords);
        return keywords;
    }

    /**
     * Synchronized, so only one request per instance runs at a time. The re-login below runs on
     * the same thread, and Java locks are reentrant, so it can take the lock again.
     */
    final synchronized Map sendRequest(String url, long[] expectedResponses,
                                       boolean unlockWhenAllConfirmedErrorsOccur) throws HandlerException {
        Map<String, Object> contents = null;
        boolean resolved = false;
        long chrono = System.currentTimeMillis();

        try {
            String json = HttpClient2.fetch(url);

            if (json != null) {

                // A null body leaves contents null, which becomes an "EASR" error below.
                contents = parseResponse(json);
            }
        } catch (HandlerException he) {
            he.printStackTrace();
            throw he;
        } catch (Exception e) {
            e.printStackTrace();

            // Non-handler failures are wrapped with the "EASR" prefix followed by the original
            // message.
            throw new HandlerException("EASR" + e.getMessage());
        }

        new StringBuilder("<<<EspialHandler.espSendRequest() STARTUP took ")
                .append(System.currentTimeMillis() - chrono).append(" ms.");

        if (contents == null) {
            throw new HandlerException("EASR");
        }
        // Every reply must carry a numeric "status"; zero means success.
        long status = (Long) contents.get("status");
        if (status != 0) {
            if (expectedResponses != null) {
                // A status listed in expectedResponses is returned to the caller as a normal
                // reply.
                for (long expected : expectedResponses) {
                    if (status == expected) {
                        resolved = true;
                    }
                }
            }
            if (!resolved) {
                // session errors trigger one re-login and retry
                if (unlockWhenAllConfirmedErrorsOccur && !reloginInProgress
                        && (status == 101 || status == 9110)) {
                    reloginInProgress = true;
                    try {
                        login();
                    } finally {
                        reloginInProgress = false;
                    }
                    contents = sendRequest(url, expectedResponses, false);
                } else {
                    new StringBuilder("EspialHandler.espSendRequest() ").append(url)
                            .append(" failed3:").append(contents.get("message")).append("(")
                            .append(contents.get("status")).append(")");
                    // The exception message is just the status number.
                    throw new HandlerException(String.valueOf(status));
                }
            }
        }

        return contents;
    }

    // Utility methods

    private Map parseResponse(String json)
            throws HandlerException {
        // Any JSON syntax error becomes HandlerException("EAPJ").
        Map result;
        try {

            JSONObject jRoot = null;

            jRoot = new JSONObject(
                    json);

            result = toMap(jRoot);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new HandlerException("EAPJ");
        }
        return result;

    }

    /**
     * Converts a JSONObject recursively into plain Maps and Lists, so callers can walk the reply
     * with casts.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map toMap(JSONObject object) throws JSONException {
        Map map = new HashMap();

        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = object.get(key);

            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
                map.put(key, value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList list = new ArrayList();
                map.put(key, list);
                for (int i = 0; i < array.length(); i++) {
                    Object v = array.get(i);
                    // Objects inside arrays are converted, but nested arrays and Integers inside
                    // arrays are added as they are.
                    if (v instanceof JSONObject) {
                        list.add(toMap((JSONObject) v));
                    } else {
                        list.add(v);
                    }
                }

            } else {
                // Integers become Long so every numeric field read by callers can be cast to Long,
                // whatever its size.
                if (value instanceof Integer)
                    value = ((Integer) value).longValue();
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Uses its own root setting with the Authenticate path appended and returns the uid/psw pair
     * only when status is 0. A null reply or unparseable JSON throws HandlerException("-1"); any
     * other status is thrown as its number.
     */
    private static String[] authenticateOperator(String username, String password)
            throws HandlerException {
        String rootUrl = Preferences.getSetting("tele2.root", null)
                + "AuthenticationService/Authenticate?";
        String url = rootUrl;
        url += HttpClient2.queryParam("username", (CharSequence) username);
        url += HttpClient2.queryParam("password", (CharSequence) password);

        String json = HttpClient2.fetch(url);

        int status = -1;
        if (json != null) {
            try {
                JSONObject jRoot = null;
                jRoot = new JSONObject(json);
                status = jRoot.getInt("status");
                if (status == 0) {
                    String user = jRoot.getString("uid");
                    String pass = jRoot.getString("psw");
                    return new String[] {user, pass};
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        throw new HandlerException(String.valueOf(status));
    }

    /**
     * Always returns null.
     */
    @Override
    public android.support.v4.content.CursorLoader getCursorLoader(String s, long l,
                                                        long l1, ArrayList arraylist, ArrayList arraylist1) {
        return null;
    }

}
