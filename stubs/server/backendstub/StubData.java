/*
 * Back-end stand-in, not app code: the operator back end's data, read from the data directory
 * (stubs/server/data) when the server starts, and the state that the IM writes change in memory.
 */
package backendstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class StubData {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    final File dir;
    final String base;
    final Properties settings = new Properties();
    final ZoneId zone = ZoneId.systemDefault();
    final long startedAt = System.currentTimeMillis();

    /** operator.xml with ${base} replaced, served zipped as the configuration. */
    final String operatorXml;
    /** Channels in operator.xml order; the index is the guide's csi. */
    final List<Channel> channels = new ArrayList<>();
    /** Community id to name, operator.xml order. */
    final Map<String, String> communities = new LinkedHashMap<>();
    /** App element id to title. */
    final Map<String, String> apps = new LinkedHashMap<>();
    /** Item id (element id; for channels also the channel key) to the products that sell it. */
    final Map<String, Set<String>> productsOfItem = new HashMap<>();
    /** Product id to kind (free, subscription, transaction, unknown), operator.xml and vod.xml. */
    final Map<String, String> productKinds = new HashMap<>();
    final List<Slot> slots = new ArrayList<>();
    final List<String[]> liveEvents = new ArrayList<>();
    final List<String[]> locations = new ArrayList<>();
    /** vod.xml products, nodes and items by id. */
    final Map<String, Element> vod = new LinkedHashMap<>();
    final Map<String, Element> messages = new LinkedHashMap<>();
    final Map<String, Household> households = new LinkedHashMap<>();
    final Document espial;

    StubData(File dir, String base) throws Exception {
        this.dir = dir;
        this.base = base;
        try (InputStream in = new FileInputStream(new File(dir, "server.properties"))) {
            settings.load(in);
        }
        operatorXml = text("operator.xml").replace("${base}", base);
        readOperator(parse(operatorXml));
        for (String[] row : rows("programmes.txt")) {
            slots.add(new Slot(row));
        }
        liveEvents.addAll(rows("liveevents.txt"));
        locations.addAll(rows("locations.txt"));
        for (Element e : elements(parse(text("vod.xml").replace("${base}", base)), "*")) {
            if (e.hasAttribute("id")) {
                vod.put(e.getAttribute("id"), e);
            }
            if (e.getTagName().equals("product")) {
                productKinds.put(e.getAttribute("id"), e.getAttribute("kind"));
            }
            if (e.getTagName().equals("item")) {
                for (String product : e.getAttribute("products").split(";")) {
                    if (!product.isEmpty()) {
                        productsOfItem.computeIfAbsent(e.getAttribute("id"), k -> new LinkedHashSet<>()).add(product);
                    }
                }
            }
        }
        for (Element e : elements(parse(text("messages.xml")), "message")) {
            messages.put(e.getAttribute("id"), e);
        }
        for (Element e : elements(parse(text("households.xml")), "household")) {
            Household h = new Household(e);
            households.put(h.id, h);
        }
        for (String[] row : rows("licenses.txt")) {
            households.get(row[0]).licences.add(row[1]);
        }
        espial = parse(text("espial.xml"));
    }

    String setting(String key) {
        return settings.getProperty(key);
    }

    int intSetting(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The non-comment lines of a '|'-separated data file. */
    List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : text(name).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.replace("\r", "").split("\\|", -1));
            }
        }
        return rows;
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static List<Element> elements(Object parent, String tag) {
        NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagName(tag)
                : ((Element) parent).getElementsByTagName(tag);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    private void readOperator(Document doc) {
        Map<String, Element> byX = new HashMap<>();
        for (Element e : elements(doc, "*")) {
            if (e.hasAttribute("id") && e.hasAttribute("x")) {
                byX.put(e.getAttribute("x"), e);
            }
            switch (e.getTagName()) {
                case "Channel":
                    if (e.hasAttribute("id")) {
                        channels.add(new Channel(e, channels.size()));
                    }
                    break;
                case "Community":
                    if (e.hasAttribute("id")) {
                        communities.put(e.getAttribute("id"), e.getAttribute("name"));
                    }
                    break;
                case "App":
                    if (e.hasAttribute("id")) {
                        apps.put(e.getAttribute("id"), e.getAttribute("title"));
                    }
                    break;
                default:
                    break;
            }
        }
        for (Element product : elements(doc, "Product")) {
            productKinds.put(product.getAttribute("id"), product.getAttribute("productKind").toLowerCase());
            linkProduct(product.getAttribute("id"), product, byX);
        }
    }

    /** Every element reached through Item references (catalogs too) is sold by the product. */
    private void linkProduct(String productId, Element parent, Map<String, Element> byX) {
        for (Element ref : elements(parent, "Item")) {
            Element item = byX.get(ref.getAttribute("x"));
            if (item == null || !productsOfItem.computeIfAbsent(item.getAttribute("id"), k -> new LinkedHashSet<>()).add(productId)) {
                continue;
            }
            Channel channel = channel(item.getAttribute("id"));
            if (channel != null) {
                productsOfItem.computeIfAbsent(channel.key, k -> new LinkedHashSet<>()).add(productId);
            }
            if (item.getTagName().equals("Catalog")) {
                linkProduct(productId, item, byX);
            }
        }
    }

    /** A channel by its key (contentReference target id) or its element id. */
    Channel channel(String id) {
        for (Channel channel : channels) {
            if (channel.key.equals(id) || channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** Whether the household holds a licence for the product, or for a product selling the item; free products need none. */
    boolean licensed(Household household, String itemId) {
        if (household.licences.contains(itemId) || "free".equals(productKinds.get(itemId))) {
            return true;
        }
        for (String product : productsOfItem.getOrDefault(itemId, Set.of())) {
            if (household.licences.contains(product) || "free".equals(productKinds.get(product))) {
                return true;
            }
        }
        return false;
    }

    /** Every guide event of the window around today, by start. */
    List<Event> events() {
        List<Event> events = new ArrayList<>();
        LocalDate today = LocalDate.now(zone);
        for (int day = -intSetting("guide.days.before"); day <= intSetting("guide.days.after"); day++) {
            for (Slot slot : slots) {
                events.add(new Event(slot, today.plusDays(day)));
            }
        }
        events.sort(Comparator.comparingLong((Event e) -> e.start).thenComparing(e -> e.slot.channel));
        return events;
    }

    /** The event of an id <slot>-<yyyyMMdd>, or null. */
    Event event(String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        if (dash > 0) {
            for (Slot slot : slots) {
                if (slot.id.equals(id.substring(0, dash))) {
                    try {
                        return new Event(slot, LocalDate.parse(id.substring(dash + 1), DAY));
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** Seconds since the epoch of a day offset from today and a time of day, in the server zone. */
    long epochSecond(int dayOffset, String time) {
        return LocalDate.now(zone).plusDays(dayOffset).atTime(LocalTime.parse(time)).atZone(zone).toEpochSecond();
    }

    static final class Channel {
        final String id;
        final String key;
        final String name;
        final String title;
        final String url;
        final boolean needsLicense;
        final boolean radio;
        final int csi;

        Channel(Element e, int csi) {
            id = e.getAttribute("id");
            String ref = e.getAttribute("contentReference");
            key = ref.isEmpty() ? id : ref.substring(ref.lastIndexOf('/') + 1);
            name = e.getAttribute("name");
            title = e.getAttribute("title");
            url = e.getAttribute("urlOTT");
            needsLicense = Boolean.parseBoolean(e.getAttribute("needsWatchEntitlement"));
            radio = "Radio".equals(e.getAttribute("content"));
            this.csi = csi;
        }
    }

    /** A line of programmes.txt: one programme repeated each day. */
    static final class Slot {
        final String channel;
        final String id;
        final String time;
        final int minutes;
        final String title;
        final String genre;
        final int age;
        final int flags;
        final String seriesInfo;
        final String assetId;
        final String image;
        final String description;
        final String actors;
        final String directors;
        final String productionInfo;

        Slot(String[] row) {
            channel = row[0];
            id = row[1];
            time = row[2];
            minutes = Integer.parseInt(row[3]);
            title = row[4];
            genre = row[5];
            age = Integer.parseInt(row[6]);
            flags = Integer.parseInt(row[7]);
            seriesInfo = row[8];
            assetId = row[9];
            image = row[10];
            description = row[11];
            actors = row[12];
            directors = row[13];
            productionInfo = row[14];
        }
    }

    /** A slot on one day. */
    final class Event {
        final Slot slot;
        final String id;
        final long start;

        Event(Slot slot, LocalDate day) {
            this.slot = slot;
            id = slot.id + "-" + DAY.format(day);
            start = day.atTime(LocalTime.parse(slot.time)).atZone(zone).toEpochSecond();
        }

        long end() {
            return start + slot.minutes * 60L;
        }

        Channel channel() {
            return StubData.this.channel(slot.channel);
        }
    }

    final class Household {
        final String id;
        final String title;
        final String userName;
        final String password;
        String pinCode;
        final boolean disableGeoBlocking;
        final String token;
        final long tokenExpiry;
        final int quota;
        final int maxPlaybackSessions;
        final List<String> communities = new ArrayList<>();
        /** Registered devices: udid to {title, logging}. */
        final Map<String, String[]> devices = new LinkedHashMap<>();
        final Set<String> pairingCodes = new LinkedHashSet<>();
        /** itemType/itemId to position. */
        final Map<String, Integer> bookmarks = new LinkedHashMap<>();
        final List<Map<String, String>> recordings = new ArrayList<>();
        /** {id, validFrom ms, validUntil ms, messages requests of the household before it is listed} */
        final List<Object[]> messages = new ArrayList<>();
        /** The household's getMessagesOfSubscriber requests so far. */
        int messageRequests;
        final Set<String> licences = new LinkedHashSet<>();
        /** The household's own channel lists: id to {name, channel ids joined by commas}, in creation order. */
        final Map<String, String[]> serviceLists = new LinkedHashMap<>();

        Household(Element e) {
            id = e.getAttribute("id");
            title = e.getAttribute("title");
            userName = e.getAttribute("userName");
            password = e.getAttribute("password");
            pinCode = e.getAttribute("pinCode");
            disableGeoBlocking = Boolean.parseBoolean(e.getAttribute("disableGeoBlocking"));
            token = e.getAttribute("token");
            tokenExpiry = startedAt + Long.parseLong(e.getAttribute("tokenDays")) * 86400000L;
            quota = Integer.parseInt(e.getAttribute("quota"));
            maxPlaybackSessions = Integer.parseInt(e.getAttribute("maxPlaybackSessions"));
            for (Element c : elements(e, "community")) {
                communities.add(c.getAttribute("id"));
            }
            for (Element d : elements(e, "device")) {
                devices.put(d.getAttribute("udid"), new String[] {d.getAttribute("title"), d.getAttribute("logging")});
            }
            for (Element p : elements(e, "pairingCode")) {
                pairingCodes.add(p.getAttribute("code"));
            }
            for (Element b : elements(e, "bookmark")) {
                bookmarks.put(b.getAttribute("itemType") + "/" + b.getAttribute("itemId"), Integer.valueOf(b.getAttribute("position")));
            }
            for (Element r : elements(e, "recording")) {
                Event event = new Event(slot(r.getAttribute("channel"), r.getAttribute("slot")),
                        LocalDate.now(zone).plusDays(Integer.parseInt(r.getAttribute("day"))));
                recordings.add(recording(r.getAttribute("id"), event));
            }
            for (Element m : elements(e, "message")) {
                long today = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
                messages.add(new Object[] {m.getAttribute("id"), today + Long.parseLong(m.getAttribute("from")) * 86400000L,
                        today + Long.parseLong(m.getAttribute("until")) * 86400000L,
                        m.hasAttribute("afterRequests") ? Integer.parseInt(m.getAttribute("afterRequests")) : 0});
            }
        }
    }

    private Slot slot(String channel, String id) {
        for (Slot slot : slots) {
            if (slot.channel.equals(channel) && slot.id.equals(id)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("no programme " + channel + "|" + id);
    }

    /** The recording attributes of the IM for a guide event. */
    Map<String, String> recording(String id, Event event) {
        Slot s = event.slot;
        Map<String, String> r = new LinkedHashMap<>();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String[] production = s.productionInfo.split(",");
        r.put("id", id);
        r.put("title", s.title);
        r.put("longDescription", s.description.replace('\u00a7', '\n'));
        r.put("genre", s.genre);
        r.put("start", format.format(new java.util.Date(event.start * 1000)));
        r.put("end", format.format(new java.util.Date(event.end() * 1000)));
        r.put("year", production[0].trim());
        r.put("countryOfOrigin", production.length > 1 ? production[1].trim() : "");
        r.put("actors", s.actors.replace(';', ','));
        r.put("directors", s.directors.replace(';', ','));
        r.put("eventImage", s.image);
        r.put("audioType", (s.flags & 8) != 0 ? "Dolby" : "Stereo");
        r.put("resolution", (s.flags & 32) != 0 ? "720p" : "SD");
        r.put("screenFormat", (s.flags & 256) != 0 ? "16:9" : "4:3");
        r.put("audioLanguages", String.valueOf((s.flags >> 1) & 1));
        r.put("subtitleLanguages", String.valueOf((s.flags >> 10) & 1));
        r.put("eventId", event.id);
        r.put("assetId", s.assetId.isEmpty() ? event.id : s.assetId);
        r.put("channelId", s.channel);
        r.put("rating", String.valueOf(s.age));
        r.put("seriesInfo", s.seriesInfo);
        return r;
    }
}
