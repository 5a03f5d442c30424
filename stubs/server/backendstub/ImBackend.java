/*
 * Back-end stand-in, not app code: the IM back end (startup-backend.md §3.1),
 * /im/<module>/<instance>/<handler>?ACTION=..., /im/LoggingModule/<instance>?ACTION=... and the
 * location root. Replies are the compact ClientResponseHolder XML that IViewHandler parses: no
 * text between tags; an item parsed with relationships at the top level always carries a
 * RELATIONSHIPS element (empty or with one group), items nested in a group carry none unless
 * they are the group's last item.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;
import backendstub.StubData.Channel;
import backendstub.StubData.Event;
import backendstub.StubData.Household;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.w3c.dom.Element;

final class ImBackend {
    static final String INVALID_SESSION = "SecurityServiceException_InvalidSession";
    static final String INVALID_CREDENTIALS = "SecurityServiceException_InvalidCredentials";
    static final String DEVICE_NOT_REGISTERED = "OperatorModuleException_DeviceNotRegistered";
    static final String INVALID_PAIRING_CODE = "OperatorModuleException_InvalidPairingCode";
    static final String ITEM_NOT_FOUND = "OperatorModuleException_ItemNotFound";
    static final String INVALID_PIN = "HouseholdException_InvalidPinCode";
    static final String NO_LICENSE = "LicenseException_NoLicense";
    static final String QUOTA_EXCEEDED = "RecordingException_QuotaExceeded";
    static final String RECORDING_NOT_FOUND = "RecordingException_NotFound";
    static final String MAX_PLAYBACK_SESSIONS = "PlaybackSessionException_MaxSessions";
    static final String PLAYBACK_SESSION_NOT_FOUND = "PlaybackSessionException_NotFound";
    static final String TRANSACTION_NOT_FOUND = "ClientTransactionException_NotFound";
    private static final String DATE_PATTERN = "yyyy/MM/dd'T'HH:mm:ssZ";
    private static final String RECORDING_DATE = "MM/dd/yyyy HH:mm:ss";

    private final StubData data;
    /** Session id to {household, device udid or null, last use ms}. */
    private final Map<String, Object[]> sessions = new HashMap<>();
    /** Playback session id to {household id, last keep-alive ms}. */
    private final Map<String, Object[]> playbackSessions = new HashMap<>();
    /** Transaction id to the start request's parameters; an ended one is removed. */
    private final Map<Integer, Map<String, String>> transactions = new HashMap<>();
    /** The parameters of every createLogEvent received. */
    final List<Map<String, String>> logEvents = new ArrayList<>();
    private int nextId = 1;

    ImBackend(StubData data) {
        this.data = data;
    }

    Reply handle(Request request) throws Exception {
        String action = request.param("ACTION", "");
        String module = request.path.size() > 1 ? request.path.get(1) : "";
        String handler = request.path.size() > 3 ? request.path.get(3) : "";
        // Actions that need no session.
        switch (action) {
            case "authenticateHousehold":
                return authenticateHousehold(request);
            case "registerDevice":
                if (request.param("pairingCode") != null) {
                    return pairDevice(request);
                }
                break;
            case "createLogEvent":
                logEvents.add(new LinkedHashMap<>(request.query));
                return Reply.xml(holder("0", null, string(data.setting("im.logging.seconds"))));
            default:
                break;
        }
        Object[] session = session(request);
        Household household = (Household) session[0];
        switch (action) {
            case "authenticateDevice":
                if (!household.devices.containsKey(request.param("deviceUdid"))) {
                    throw new StubError(500, DEVICE_NOT_REGISTERED);
                }
                session[1] = request.param("deviceUdid");
                return Reply.xml(holder("0", null, device(household, (String) session[1], "")));
            case "registerDevice":
                household.devices.put(request.param("deviceUdid"), new String[] {"Android device", "false"});
                session[1] = request.param("deviceUdid");
                return Reply.xml(holder("0", null, device(household, (String) session[1], "")));
            case "unregisterDevice":
                household.devices.remove(device(session));
                session[1] = null;
                return empty();
            case "getPlaybackURL":
                device(session);
                return Reply.xml(holder("0", null, string(playbackUrl(household, request))));
            case "keepSessionAlive":
                return empty();
            case "logout":
                sessions.values().remove(session);
                return empty();
            case "getClientIPAddress":
                return Reply.xml(holder("0", null, string(request.remote)));
            case "getCurrentLocationCommunities":
                return Reply.xml(holder("0", null, locationCommunities(request.param("currentLocationIpAddress", request.remote))));
            case "setMasterPin":
                if (!household.pinCode.isEmpty() && !household.pinCode.equals(request.param("oldPinCode"))) {
                    throw new StubError(500, INVALID_PIN);
                }
                household.pinCode = request.param("newPinCode", "");
                return empty();
            case "getLicensesOfSubscriber":
                return Reply.xml(holder(data.setting("im.cacheTime"), null, licences(household, new ArrayList<>(data.productKinds.keySet()))));
            case "getLicensesForItem":
                return Reply.xml(holder(data.setting("im.cacheTime"), null, licences(household, productsFor(request))));
            case "getBookmarks":
                return Reply.xml(holder(data.setting("im.cacheTime"), null, bookmarks(household, request.param("itemTypes"))));
            case "getBookmark":
                return Reply.xml(holder("0", null, string(String.valueOf(household.bookmarks.getOrDefault(bookmarkKey(household, handler, request), 0)))));
            case "setBookmark":
                String position = request.param("Recording".equals(handler) ? "bookmark" : "position", "0");
                household.bookmarks.put(bookmarkKey(household, handler, request), Integer.valueOf(position));
                return Reply.xml(holder("0", null, string(position)));
            case "listRecordings":
                return Reply.xml(holder("0", null, recordings(household, request.param("state", "All"))));
            case "createRecording":
                return Reply.xml(holder("0", null, string(createRecording(household, request))));
            case "deleteRecording":
                household.recordings.remove(recording(household, request.param("recordingId")));
                return empty();
            case "getAvailableQuota":
                return Reply.xml(holder("0", null, string(String.valueOf(household.quota))));
            case "getQuotaOfRecordings":
                int minutes = 0;
                for (Map<String, String> recording : household.recordings) {
                    minutes += matchesState(recording, request.param("state", "All")) ? minutes(recording) : 0;
                }
                return Reply.xml(holder("0", null, string(String.valueOf(minutes))));
            case "startPlaybackSession":
                return Reply.xml(holder("0", null, startPlaybackSession(household, device(session))));
            case "keepPlaybackSessionAlive":
                playbackSession(household, request.param("sessionId"))[1] = System.currentTimeMillis();
                return empty();
            case "stopPlaybackSession":
                playbackSession(household, request.param("sessionId"));
                playbackSessions.remove(request.param("sessionId"));
                return empty();
            case "startTransaction":
                int id = nextId++;
                transactions.put(id, new LinkedHashMap<>(request.query));
                return Reply.xml(holder("0", null, string(String.valueOf(id))));
            case "endTransaction":
                if (transactions.remove(Integer.valueOf(request.param("transactionId", "-1"))) == null) {
                    throw new StubError(500, TRANSACTION_NOT_FOUND);
                }
                return empty();
            case "getServiceListsOfSubscriber":
                StringBuilder lists = new StringBuilder();
                for (String listId : household.serviceLists.keySet()) {
                    lists.append(serviceList(household, listId));
                }
                return Reply.xml(holder("0", null, lists.toString()));
            case "createServiceList":
                String created = String.valueOf(UUID.randomUUID());
                household.serviceLists.put(created, new String[] {request.param("name", ""), channelIds(request)});
                return Reply.xml(holder("0", null, serviceList(household, created)));
            case "updateServiceList":
                if (!household.serviceLists.containsKey(request.param("serviceListId", ""))) {
                    throw new StubError(500, ITEM_NOT_FOUND);
                }
                household.serviceLists.put(request.param("serviceListId"), new String[] {request.param("name", ""), channelIds(request)});
                return empty();
            case "deleteServiceList":
                if (household.serviceLists.remove(request.param("serviceListId", "")) == null) {
                    throw new StubError(500, ITEM_NOT_FOUND);
                }
                return empty();
            case "getMessagesOfSubscriber":
                return Reply.xml(holder("0", null, messages(household, request.param("DATE_FORMAT_PATTERN", DATE_PATTERN))));
            case "findByKeyword":
                return Reply.xml(holder("0", null, Search.find(data, request)));
            case "findKeywords":
                return Reply.xml(holder("0", null, Search.keywords(data, request.param("prefix", ""))));
            case "shouldClientLog":
                return Reply.xml(holder("0", null, string(data.setting("im.logging.seconds"))));
            default:
                throw new StubError(404, "undefined: " + module + "/" + handler + "?ACTION=" + action);
        }
    }

    /** The live session of PLATFORM_SESSION; an unknown or idle one is InvalidSession. */
    private Object[] session(Request request) {
        long now = System.currentTimeMillis();
        String id = request.param("PLATFORM_SESSION");
        Object[] session = id == null ? null : sessions.get(id);
        if (session == null || now - (Long) session[2] > data.intSetting("im.session.timeout") * 1000L) {
            sessions.remove(id);
            throw new StubError(500, INVALID_SESSION);
        }
        session[2] = now;
        return session;
    }

    /** The session's device, which must be registered for its household. */
    private static String device(Object[] session) {
        if (session[1] == null || !((Household) session[0]).devices.containsKey(session[1])) {
            throw new StubError(500, DEVICE_NOT_REGISTERED);
        }
        return (String) session[1];
    }

    private Reply authenticateHousehold(Request request) {
        Household found = null;
        for (Household household : data.households.values()) {
            if (household.userName.equals(request.param("userName")) && household.password.equals(request.param("password"))
                    || household.id.equals(request.param("householdId")) && household.token.equals(request.param("token"))
                    && household.tokenExpiry > System.currentTimeMillis()) {
                found = household;
            }
        }
        if (found == null) {
            throw new StubError(500, INVALID_CREDENTIALS);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Object[] {found, null, System.currentTimeMillis()});
        String communities = "true".equals(request.param("includeCommunities")) ? communities(found) : "";
        return Reply.xml(holder("0", id, household(found, request.param("DATE_FORMAT_PATTERN", DATE_PATTERN), communities)));
    }

    /** registerDevice with a pairing code: the code registers the device once. */
    private Reply pairDevice(Request request) {
        for (Household household : data.households.values()) {
            if (household.pairingCodes.remove(request.param("pairingCode"))) {
                household.devices.put(request.param("deviceUdid"), new String[] {"Android device", "false"});
                String group = group("household", household(household, DATE_PATTERN,
                        "true".equals(request.param("includeHouseholdCommunities")) ? communities(household) : ""));
                return Reply.xml(holder("0", null, device(household, request.param("deviceUdid"), group)));
            }
        }
        throw new StubError(500, INVALID_PAIRING_CODE);
    }

    private String playbackUrl(Household household, Request request) {
        String id = request.param("contentId");
        if ("Asset".equals(request.param("contentType"))) {
            Element item = data.vod.get(id);
            if (item == null || !item.getTagName().equals("item")) {
                throw new StubError(500, ITEM_NOT_FOUND);
            }
            if (!data.licensed(household, id)) {
                throw new StubError(500, NO_LICENSE);
            }
            return item.getAttribute("url");
        }
        Channel channel = data.channel(id);
        if (channel == null) {
            throw new StubError(500, ITEM_NOT_FOUND);
        }
        if (channel.needsLicense && !data.licensed(household, channel.id)) {
            throw new StubError(500, NO_LICENSE);
        }
        return channel.url;
    }

    private String locationCommunities(String address) {
        StringBuilder sb = new StringBuilder();
        for (String[] location : data.locations) {
            if (address.startsWith(location[0])) {
                sb.append(item("Community", map("id", location[1]), ""));
            }
        }
        return sb.toString();
    }

    /** The products of getLicensesForItem's productId, or those selling itemId; unknown ids are errors. */
    private List<String> productsFor(Request request) {
        String product = request.param("productId");
        if (product != null) {
            if (!data.productKinds.containsKey(product)) {
                throw new StubError(500, ITEM_NOT_FOUND);
            }
            return List.of(product);
        }
        String item = request.param("itemId", "");
        Channel channel = data.channel(item);
        if (channel != null) {
            item = channel.id;
        } else if (!data.productsOfItem.containsKey(item) && !data.vod.containsKey(item) && !data.apps.containsKey(item)) {
            throw new StubError(500, ITEM_NOT_FOUND);
        }
        return new ArrayList<>(data.productsOfItem.getOrDefault(item, java.util.Set.of()));
    }

    /** A License item for each product the household may use: its licences and free products. */
    private String licences(Household household, List<String> products) {
        StringBuilder sb = new StringBuilder();
        for (String product : products) {
            if (data.licensed(household, product)) {
                sb.append(item("License", map("id", product, "productId", product), ""));
            }
        }
        return sb.toString();
    }

    private String bookmarks(Household household, String itemTypes) {
        List<String> types = itemTypes == null ? null : Arrays.asList(itemTypes.split(","));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> bookmark : household.bookmarks.entrySet()) {
            String[] key = bookmark.getKey().split("/", 2);
            if (types == null || types.contains(key[0])) {
                sb.append(item("Bookmark", map("itemType", key[0], "itemRef", key[1], "position", String.valueOf(bookmark.getValue())), ""));
            }
        }
        return sb.toString();
    }

    /** Bookmark handler: itemType/itemId; Recording handler: Recording/id of an existing recording. */
    private String bookmarkKey(Household household, String handler, Request request) {
        if ("Recording".equals(handler)) {
            return "Recording/" + recording(household, request.param("id")).get("id");
        }
        return request.param("itemType", "Asset") + "/" + request.param("itemId");
    }

    private static Map<String, String> recording(Household household, String id) {
        for (Map<String, String> recording : household.recordings) {
            if (recording.get("id").equals(id)) {
                return recording;
            }
        }
        throw new StubError(500, RECORDING_NOT_FOUND);
    }

    private String recordings(Household household, String state) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> recording : household.recordings) {
            if (matchesState(recording, state)) {
                Map<String, String> attributes = new LinkedHashMap<>(recording);
                attributes.put("recordingState", state(recording));
                sb.append(item("Recording", attributes, ""));
            }
        }
        return sb.toString();
    }

    /** Planned before the start, Progress until the end, Completed after. */
    private static String state(Map<String, String> recording) {
        long now = System.currentTimeMillis();
        return now < time(recording.get("start")) ? "Planned" : now < time(recording.get("end")) ? "Progress" : "Completed";
    }

    private static boolean matchesState(Map<String, String> recording, String state) {
        return "All".equals(state) || Arrays.asList(state.split(" OR |,")).contains(state(recording));
    }

    private static long time(String recordingDate) {
        try {
            return new SimpleDateFormat(RECORDING_DATE).parse(recordingDate).getTime();
        } catch (ParseException e) {
            throw new StubError(500, "undefined");
        }
    }

    private static int minutes(Map<String, String> recording) {
        return (int) ((time(recording.get("end")) - time(recording.get("start"))) / 60000);
    }

    /** Stores the recording the app sends; the guide event fills in assetId and seriesInfo. */
    private String createRecording(Household household, Request request) {
        Channel channel = data.channel(request.param("channelId", ""));
        if (channel == null || request.param("eventId") == null) {
            throw new StubError(500, ITEM_NOT_FOUND);
        }
        for (Map<String, String> recording : household.recordings) {
            if (recording.get("eventId").equals(request.param("eventId"))) {
                return recording.get("id");
            }
        }
        Map<String, String> recording = new LinkedHashMap<>();
        // The data's recordings are named rec-1, rec-2...: a new one takes the next free name.
        String id = null;
        while (id == null) {
            String next = "rec-" + nextId++;
            boolean used = false;
            for (Household other : data.households.values()) {
                for (Map<String, String> existing : other.recordings) {
                    used |= existing.get("id").equals(next);
                }
            }
            id = used ? null : next;
        }
        recording.put("id", id);
        for (String key : new String[] {"title", "longDescription", "genre", "start", "end", "year", "countryOfOrigin", "actors",
                "directors", "eventImage", "audioType", "resolution", "screenFormat", "audioLanguages", "subtitleLanguages",
                "eventId", "channelId", "rating"}) {
            recording.put(key, request.param(key, ""));
        }
        Event event = data.event(request.param("eventId"));
        recording.put("assetId", event != null && !event.slot.assetId.isEmpty() ? event.slot.assetId : request.param("eventId"));
        recording.put("seriesInfo", event != null ? event.slot.seriesInfo : "");
        int used = 0;
        for (Map<String, String> other : household.recordings) {
            used += minutes(other);
        }
        if (used + minutes(recording) > household.quota) {
            throw new StubError(500, QUOTA_EXCEEDED);
        }
        household.recordings.add(recording);
        household.recordings.sort(Comparator.comparingLong(r -> time(r.get("start"))));
        return recording.get("id");
    }

    private String startPlaybackSession(Household household, String device) {
        long now = System.currentTimeMillis();
        long timeout = data.intSetting("im.playback.timeout") * 60000L;
        int active = 0;
        for (Iterator<Object[]> it = playbackSessions.values().iterator(); it.hasNext();) {
            Object[] playback = it.next();
            if (now - (Long) playback[1] > timeout) {
                it.remove();
            } else if (playback[0].equals(household.id)) {
                active++;
            }
        }
        if (active >= household.maxPlaybackSessions) {
            throw new StubError(500, MAX_PLAYBACK_SESSIONS);
        }
        String id = "ps-" + nextId++;
        playbackSessions.put(id, new Object[] {household.id, now});
        return item("PlaybackSession", map("id", id, "timeOut", data.setting("im.playback.timeout"), "deviceUdid", device), "");
    }

    private Object[] playbackSession(Household household, String id) {
        Object[] playback = id == null ? null : playbackSessions.get(id);
        if (playback == null || !playback[0].equals(household.id)
                || System.currentTimeMillis() - (Long) playback[1] > data.intSetting("im.playback.timeout") * 60000L) {
            throw new StubError(500, PLAYBACK_SESSION_NOT_FOUND);
        }
        return playback;
    }

    private String messages(Household household, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        household.messageRequests++;
        for (Object[] message : household.messages) {
            if (data.messages.containsKey(message[0]) && household.messageRequests > (Integer) message[3]) {
                sb.append(item("Message", map("id", (String) message[0], "validFrom", format.format(new Date((Long) message[1])),
                        "validUntil", format.format(new Date((Long) message[2])), "lastModified", format.format(new Date(data.startedAt))), ""));
            }
        }
        return sb.toString();
    }

    private String household(Household household, String pattern, String relationships) {
        return item("Household", map("id", household.id, "title", household.title, "userName", household.userName,
                "password", household.password, "pinCode", household.pinCode,
                "disableGeoBlocking", String.valueOf(household.disableGeoBlocking), "token", household.token,
                "tokenExpirationTime", new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(household.tokenExpiry))),
                relationships);
    }

    private static String communities(Household household) {
        List<String> items = new ArrayList<>();
        for (String community : household.communities) {
            items.add(item("Community", map("id", community), null));
        }
        return group("communities", items.toArray(new String[0]));
    }

    private static String device(Household household, String udid, String relationships) {
        String[] device = household.devices.get(udid);
        return item("Device", map("id", udid, "title", device[0], "logging", device[1]), relationships);
    }

    /** A service list, as the generic item IViewHandler parses: id, name and its channels' ids in the list's order. */
    private static String serviceList(Household household, String id) {
        String[] list = household.serviceLists.get(id);
        return item("DynamicFieldsItem", map("id", id, "name", list[0], "channelIds", list[1]), null);
    }

    /** The channelIds parameter, each a channel of the operator's: an unknown one is ItemNotFound. */
    private String channelIds(Request request) {
        String ids = request.param("channelIds", "");
        for (String id : ids.split(",")) {
            if (data.channel(id) == null) {
                throw new StubError(500, ITEM_NOT_FOUND);
            }
        }
        return ids;
    }

    private Reply empty() {
        return Reply.xml(holder("0", null, ""));
    }

    static String holder(String cacheTime, String sessionId, String content) {
        return "<ClientResponseHolder cacheTime=\"" + cacheTime + "\" serverTime=\"" + System.currentTimeMillis() + "\""
                + (sessionId == null ? "" : " sessionId=\"" + escape(sessionId) + "\"") + ">" + content + "</ClientResponseHolder>";
    }

    static String string(String value) {
        return "<STRING>" + escape(value) + "</STRING>";
    }

    /** An item; relationships null writes no RELATIONSHIPS element, "" an empty one. */
    static String item(String tag, Map<String, String> attributes, String relationships) {
        StringBuilder sb = new StringBuilder("<").append(tag).append("><ATTRIBUTES>");
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (attribute.getValue() != null && !attribute.getValue().isEmpty()) {
                sb.append('<').append(attribute.getKey()).append('>').append(escape(attribute.getValue()))
                        .append("</").append(attribute.getKey()).append('>');
            }
        }
        sb.append("</ATTRIBUTES>");
        if (relationships != null) {
            sb.append("<RELATIONSHIPS>").append(relationships).append("</RELATIONSHIPS>");
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    static String group(String name, String... items) {
        return "<" + name + " size=\"" + items.length + "\">" + String.join("", items) + "</" + name + ">";
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** SearchModule: findByKeyword and findKeywords over the guide, the VOD items and the apps. */
    static final class Search {
        private Search() {
        }

        static String find(StubData data, Request request) {
            String keyword = request.param("keyword", "").replace("*", "").toLowerCase(Locale.ROOT);
            String genre = request.param("genre");
            String type = request.param("type", "VOD");
            List<Map<String, String>> results = new ArrayList<>();
            if ("VOD".equals(type)) {
                for (Element item : data.vod.values()) {
                    if (item.getTagName().equals("item") && matches(keyword, item.getAttribute("title"), item.getAttribute("actors"),
                            item.getAttribute("directors")) && (genre == null || genre.equalsIgnoreCase(item.getAttribute("genre")))) {
                        results.add(map("type", "VOD", "assetId", item.getAttribute("id"), "title", item.getAttribute("title"),
                                "productIdList", item.getAttribute("products"), "image", item.getAttribute("image"),
                                "genre", item.getAttribute("genre"), "actors", item.getAttribute("actors").replace(';', ','),
                                "directors", item.getAttribute("directors").replace(';', ','), "description", item.getAttribute("description"),
                                "duration", item.getAttribute("duration"),
                                "productionInfo", item.getAttribute("year") + ", " + item.getAttribute("country"),
                                "url", item.getAttribute("url"), "rating", item.getAttribute("rating")));
                    }
                }
            } else if ("EPG".equals(type)) {
                for (Event event : data.events()) {
                    StubData.Slot s = event.slot;
                    if (matches(keyword, s.title, s.actors, s.directors) && (genre == null || genre.equalsIgnoreCase(s.genre))) {
                        results.add(map("type", "EPG", "eventId", event.id, "title", s.title, "channelId", s.channel,
                                "start", String.valueOf(event.start), "duration", String.valueOf(s.minutes * 60),
                                "flags", String.valueOf(s.flags), "image", s.image, "actors", s.actors.replace(';', ','),
                                "directors", s.directors.replace(';', ','), "description", s.description.replace('\u00a7', '\n'),
                                "productionInfo", s.productionInfo));
                    }
                }
            } else if ("APP".equals(type)) {
                for (Map.Entry<String, String> app : data.apps.entrySet()) {
                    if (matches(keyword, app.getValue())) {
                        results.add(map("type", "APP", "appId", app.getKey(), "title", app.getValue()));
                    }
                }
            }
            results.sort(Comparator.comparing((Map<String, String> r) -> r.get("title").toLowerCase(Locale.ROOT))
                    .thenComparing(r -> Long.parseLong(r.getOrDefault("start", "0")))
                    .thenComparing(r -> r.getOrDefault("channelId", "")));
            StringBuilder sb = new StringBuilder();
            int size = Integer.parseInt(request.param("resultSize", "100"));
            for (int i = 0; i < results.size() && i < size; i++) {
                sb.append(item("DynamicFieldsItem", results.get(i), null));
            }
            return sb.toString();
        }

        /** Titles with a word starting with the prefix, sorted, at most ten. */
        static String keywords(StubData data, String prefix) {
            String lower = prefix.toLowerCase(Locale.ROOT);
            TreeSet<String> words = new TreeSet<>();
            for (Element item : data.vod.values()) {
                if (item.getTagName().equals("item") && matches(lower, item.getAttribute("title"))) {
                    words.add(item.getAttribute("title"));
                }
            }
            for (StubData.Slot slot : data.slots) {
                if (matches(lower, slot.title)) {
                    words.add(slot.title);
                }
            }
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (Iterator<String> it = words.iterator(); it.hasNext() && count++ < 10;) {
                sb.append(item("Keyword", map("word", it.next()), null));
            }
            return sb.toString();
        }

        /** True when a word of one of the texts starts with the keyword (an empty keyword matches all). */
        static boolean matches(String keyword, String... texts) {
            for (String text : texts) {
                for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                    if (word.startsWith(keyword)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
