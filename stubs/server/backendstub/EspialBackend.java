/*
 * Back-end stand-in, not app code: the Espial commands (startup-backend.md §3.5), /espial?cmd=...,
 * and the operator authentication in front of them, /tele2/AuthenticationService/Authenticate,
 * over espial.xml and the guide data. Every answer is a JSON object with status (0 = ok) and
 * message. A login holds for the client address it came from (the app sends no session token);
 * a command without one answers 101, after which the app logs in again.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;
import backendstub.StubData.Channel;
import backendstub.StubData.Event;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

final class EspialBackend {
    static final int DEVICE_NOT_AUTHORIZED = 100;
    static final int NO_SESSION = 101;
    static final int INVALID_LOGIN = 103;
    static final int DEVICE_REGISTERED = 1913;
    static final int DEVICE_UNKNOWN = 1915;
    static final int CHANNEL_UNKNOWN = 9120;
    static final int NOT_SUBSCRIBED = 9130;
    static final int LEASE_UNKNOWN = 9140;

    private final StubData data;
    /** Client address to the logged-in Espial uid. */
    private final Map<String, String> logins = new HashMap<>();
    /** Lease id to {uid, channel key, expiry ms}. */
    private final Map<String, Object[]> leases = new HashMap<>();
    private int nextLease = 1;

    EspialBackend(StubData data) {
        this.data = data;
    }

    Reply handle(Request request) {
        if (request.path.get(0).equals("tele2")) {
            if (!request.path.equals(java.util.Arrays.asList("tele2", "AuthenticationService", "Authenticate"))) {
                throw new StubError(404, "not found");
            }
            for (Element account : StubData.elements(data.espial, "account")) {
                if (account.getAttribute("username").equals(request.param("username"))
                        && account.getAttribute("password").equals(request.param("password"))) {
                    JsonObject ok = status(0, "ok");
                    ok.addProperty("uid", account.getAttribute("uid"));
                    ok.addProperty("psw", account.getAttribute("psw"));
                    return Reply.json(ok.toString());
                }
            }
            return Reply.json(status(INVALID_LOGIN, "invalid user or password").toString());
        }
        return Reply.json(command(request).toString());
    }

    private JsonObject command(Request request) {
        String cmd = request.param("cmd", "");
        long now = System.currentTimeMillis();
        if (cmd.equals("login")) {
            Element user = user(request.param("uid"), request.param("psw"));
            if (user == null) {
                return status(INVALID_LOGIN, "invalid user or password");
            }
            logins.put(request.remote, request.param("uid"));
            boolean authorized = device(user, request.param("device")) != null;
            JsonObject reply = authorized ? status(0, "ok") : status(DEVICE_NOT_AUTHORIZED, "device not registered");
            reply.addProperty("deviceAuthorized", authorized);
            return reply;
        }
        String uid = logins.get(request.remote);
        if (uid == null) {
            return status(NO_SESSION, "no session");
        }
        Element user = user(uid, null);
        switch (cmd) {
            case "logout":
                logins.remove(request.remote);
                return status(0, "ok");
            case "act_adm_verify_enter":
                return user(request.param("uid"), request.param("psw")) != null && uid.equals(request.param("uid"))
                        ? status(0, "ok") : status(INVALID_LOGIN, "invalid user or password");
            case "act_adm_ottdev_reg":
                if (device(user, request.param("device")) != null) {
                    return status(DEVICE_REGISTERED, "device already registered");
                }
                Element device = data.espial.createElement("device");
                device.setAttribute("id", request.param("device", ""));
                device.setAttribute("name", request.param("devname", ""));
                user.appendChild(device);
                return status(0, "ok");
            case "act_adm_ottdev_del":
                Element registered = device(user, request.param("device"));
                if (registered == null) {
                    return status(DEVICE_UNKNOWN, "device unknown");
                }
                user.removeChild(registered);
                return status(0, "ok");
            case "tv_get_channels":
                JsonArray channels = new JsonArray();
                for (Channel channel : data.channels) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", channel.key);
                    entry.addProperty("name", channel.title);
                    JsonArray subscribed = new JsonArray();
                    for (Element subscription : StubData.elements(user, "subscription")) {
                        if (subscription.getAttribute("channel").equals(channel.key)) {
                            subscribed.add(subscription.getAttribute("network"));
                        }
                    }
                    entry.add("subscribed", subscribed);
                    channels.add(entry);
                }
                JsonObject list = status(0, "ok");
                list.add("channels", channels);
                return list;
            case "tv_get_channel_url":
                Channel channel = data.channel(request.param("chn", ""));
                if (channel == null) {
                    return status(CHANNEL_UNKNOWN, "channel unknown");
                }
                if (!subscribed(user, channel.key)) {
                    return status(NOT_SUBSCRIBED, "not subscribed");
                }
                JsonObject url = new JsonObject();
                url.addProperty("url", channel.url);
                JsonArray urls = new JsonArray();
                urls.add(url);
                JsonObject playUrls = status(0, "ok");
                playUrls.add("playURLs", urls);
                return playUrls;
            case "tv_play_lease_new":
                Channel leased = data.channel(request.param("chn", ""));
                if (leased == null) {
                    return status(CHANNEL_UNKNOWN, "channel unknown");
                }
                if (device(user, request.param("device")) == null) {
                    return status(DEVICE_UNKNOWN, "device unknown");
                }
                if (!subscribed(user, leased.key)) {
                    return status(NOT_SUBSCRIBED, "not subscribed");
                }
                String id = "lease-" + nextLease++;
                leases.put(id, new Object[] {uid, leased.key, 0L});
                return lease(id, now);
            case "tv_play_lease_renew":
            case "tv_play_lease_cancel":
                Object[] lease = leases.get(request.param("lease", ""));
                if (lease == null || !lease[0].equals(uid) || (Long) lease[2] < now) {
                    return status(LEASE_UNKNOWN, "lease unknown");
                }
                if (cmd.equals("tv_play_lease_cancel")) {
                    leases.remove(request.param("lease"));
                    return status(0, "ok");
                }
                return lease(request.param("lease"), now);
            case "tv_search_events":
                return searchEvents(request);
            default:
                throw new StubError(404, "unknown command " + cmd);
        }
    }

    private JsonObject lease(String id, long now) {
        long expiry = now + data.intSetting("espial.lease.seconds") * 1000L;
        leases.get(id)[2] = expiry;
        JsonObject lease = new JsonObject();
        lease.addProperty("id", id);
        lease.addProperty("expiry", expiry);
        JsonObject reply = status(0, "ok");
        reply.add("mediaPlayLease", lease);
        reply.addProperty("sysTime", now);
        return reply;
    }

    /** Guide events between from and to (ms) with a title word starting with one of the keywords. */
    private JsonObject searchEvents(Request request) {
        long from = Long.parseLong(request.param("from", "0"));
        long to = Long.parseLong(request.param("to", String.valueOf(Long.MAX_VALUE)));
        int max = Integer.parseInt(request.param("nmax", "200"));
        String[] keywords = request.param("kwds", "").toLowerCase().split("\\s+");
        JsonArray events = new JsonArray();
        for (Event event : data.events()) {
            boolean match = false;
            for (String keyword : keywords) {
                match |= ImBackend.Search.matches(keyword, event.slot.title);
            }
            if (match && event.end() * 1000 > from && event.start * 1000 < to && events.size() < max) {
                JsonObject e = new JsonObject();
                e.addProperty("id", event.id);
                e.addProperty("title", event.slot.title);
                e.addProperty("channelID", event.slot.channel);
                e.addProperty("startDateTime", event.start * 1000);
                e.addProperty("endDateTime", event.end() * 1000);
                e.addProperty("shortDesc", event.slot.description.replace('\u00a7', ' '));
                events.add(e);
            }
        }
        JsonObject reply = status(0, "ok");
        reply.add("events", events);
        return reply;
    }

    /** The user of uid, when psw is null, or of uid and psw; null when none. */
    private Element user(String uid, String psw) {
        for (Element user : StubData.elements(data.espial, "user")) {
            if (user.getAttribute("uid").equals(uid) && (psw == null || user.getAttribute("psw").equals(psw))) {
                return user;
            }
        }
        return null;
    }

    private static Element device(Element user, String id) {
        for (Element device : StubData.elements(user, "device")) {
            if (device.getAttribute("id").equals(id)) {
                return device;
            }
        }
        return null;
    }

    private static boolean subscribed(Element user, String channel) {
        for (Element subscription : StubData.elements(user, "subscription")) {
            if (subscription.getAttribute("channel").equals(channel) && "OTT".equalsIgnoreCase(subscription.getAttribute("network"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
