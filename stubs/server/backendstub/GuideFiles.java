/*
 * Back-end stand-in, not app code: the guide and video-on-demand files (startup-backend.md §3.4),
 * computed from programmes.txt, operator.xml's channels and vod.xml:
 *   /epg/version.txt                        version=<epg.version>
 * <sid> is the id of any community of operator.xml: each gets its files from the same data.
 *   /epg/<v>/bin/service_<sid>.txt          offset table: int count, int rowCount (4), count + 1 int
 *                                           offsets, the header block (the column names), then per
 *                                           channel (operator.xml order = csi) the lines element id,
 *                                           name, channel key, title
 *   /epg/<v>/bin/[<ch>/]<key>.zip           one entry <key>: an SQLite database with the table epg,
 *                                           keys twintv_<sid>, twintv_<yyyyMMdd>_<sid>,
 *                                           twintv_id<ch>_<yyyyMMdd>_<sid>, twintv_id<ch>_<sid>
 *   /epg/<v>/bin/<ch>/exteventinfo_<id>.xml  extended event information
 *   /vod/vodproduct_<id>_<sid>.txt, vodnode_<id>_<sid>.txt, voditem_<id>_<sid>.txt  GuideDataParser text
 * Texts keep '\u00a7' for a line break inside a value.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;
import backendstub.StubData.Channel;
import backendstub.StubData.Event;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

final class GuideFiles {
    /** ProductKind in the app's order: the VOD files carry a kind as its index. */
    private static final List<String> PRODUCT_KINDS = Arrays.asList("free", "subscription", "transaction", "unknown");

    private final StubData data;

    GuideFiles(StubData data) {
        this.data = data;
    }

    /** Whether the service id the app asks with is a community's of the data. */
    private boolean community(String sid) {
        return data.communities.containsKey(sid);
    }

    Reply handle(Request request) throws Exception {
        List<String> path = request.path;
        String name = path.get(path.size() - 1);
        if (path.get(0).equals("vod")) {
            if (path.size() != 2) {
                throw notFound();
            }
            return Reply.text(200, vod(name));
        }
        if (path.size() == 2 && name.equals("version.txt")) {
            return Reply.text(200, "version=" + data.setting("epg.version") + "\n");
        }
        if (path.size() < 4 || !path.get(1).equals(data.setting("epg.version")) || !path.get(2).equals("bin")) {
            throw notFound();
        }
        if (path.size() == 4 && name.startsWith("service_") && name.endsWith(".txt") && community(name.substring(8, name.length() - 4))) {
            return new Reply(200, "application/octet-stream", serviceTable());
        }
        if (name.startsWith("twintv_") && name.endsWith(".zip")) {
            return new Reply(200, "application/zip", epgZip(name.substring(0, name.length() - 4)));
        }
        if (path.size() == 5 && name.startsWith("exteventinfo_") && name.endsWith(".xml")) {
            Event event = data.event(name.substring("exteventinfo_".length(), name.length() - 4));
            if (event != null && event.channel() == channel(path.get(3))) {
                return Reply.xml(extendedInfo(event));
            }
        }
        throw notFound();
    }

    private static StubError notFound() {
        return new StubError(404, "not found");
    }

    /** A channel by the id the app asks with: key, element id or name. */
    private Channel channel(String id) {
        for (Channel channel : data.channels) {
            if (channel.key.equals(id) || channel.id.equals(id) || channel.name.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    private byte[] serviceTable() throws IOException {
        List<byte[]> blocks = new ArrayList<>();
        blocks.add((line("id") + line("name") + line("channel") + line("title")).getBytes(StandardCharsets.UTF_8));
        for (Channel channel : data.channels) {
            blocks.add((line(channel.id) + line(channel.name) + line(channel.key) + line(channel.title)).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(blocks.size());
        out.writeInt(4);
        int offset = 0;
        out.writeInt(offset);
        for (byte[] block : blocks) {
            offset += block.length;
            out.writeInt(offset);
        }
        for (byte[] block : blocks) {
            out.write(block);
        }
        return bytes.toByteArray();
    }

    private static String line(String value) {
        return value.replace('\n', '\u00a7') + "\n";
    }

    /** The events of the key (all, one day, one channel or both) in a zipped SQLite database. */
    private byte[] epgZip(String key) throws Exception {
        List<String> parts = new ArrayList<>(Arrays.asList(key.substring("twintv_".length()).split("_")));
        if (!community(parts.remove(parts.size() - 1))) {
            throw notFound();
        }
        Channel channel = null;
        if (!parts.isEmpty() && parts.get(0).startsWith("id")) {
            channel = channel(parts.remove(0).substring(2));
            if (channel == null) {
                throw notFound();
            }
        }
        String day = parts.isEmpty() ? null : parts.remove(0);
        if (!parts.isEmpty()) {
            throw notFound();
        }
        File db = File.createTempFile("backendstub-epg", ".db");
        try {
            Class.forName("org.sqlite.JDBC");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
                try (Statement s = c.createStatement()) {
                    s.execute("CREATE TABLE epg (title TEXT, start INTEGER, duration INTEGER, genre TEXT, rating INTEGER, csi INTEGER,"
                            + " eventId TEXT, flags INTEGER, seriesInfo TEXT, assetId TEXT, overviewImage TEXT)");
                }
                c.setAutoCommit(false);
                try (PreparedStatement insert = c.prepareStatement("INSERT INTO epg VALUES (?,?,?,?,?,?,?,?,?,?,?)")) {
                    for (Event event : data.events()) {
                        Channel of = event.channel();
                        if (of == null || channel != null && of != channel
                                || day != null && !day.equals(StubData.DAY.format(Instant.ofEpochSecond(event.start).atZone(data.zone)))) {
                            continue;
                        }
                        StubData.Slot s = event.slot;
                        insert.setBytes(1, blob(s.title));
                        insert.setLong(2, event.start);
                        insert.setInt(3, s.minutes);
                        insert.setString(4, s.genre);
                        insert.setInt(5, s.age == 0 ? 0 : s.age - 3);
                        insert.setInt(6, of.csi);
                        insert.setBytes(7, blob(event.id));
                        insert.setInt(8, s.flags);
                        insert.setBytes(9, blob(s.seriesInfo));
                        insert.setBytes(10, blob(s.assetId));
                        insert.setString(11, s.image);
                        insert.executeUpdate();
                    }
                }
                c.commit();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(key));
                zip.write(Files.readAllBytes(db.toPath()));
                zip.closeEntry();
            }
            return out.toByteArray();
        } finally {
            db.delete();
        }
    }

    /** The app reads title, eventId, seriesInfo and assetId as BLOBs of UTF-8 (HttpClient2.decode). */
    private static byte[] blob(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private String extendedInfo(Event event) {
        StubData.Slot s = event.slot;
        // the app keeps the description whose lang is its community's id
        StringBuilder descriptions = new StringBuilder();
        for (String sid : data.communities.keySet()) {
            descriptions.append("<DESCRIPTION lang=\"").append(ImBackend.escape(sid)).append("\">").append(ImBackend.escape(s.description)).append("</DESCRIPTION>");
        }
        return "<EXTEVENTINFO id=\"" + ImBackend.escape(event.id) + "\">" + descriptions + "<ACTORS>" + ImBackend.escape(s.actors.replace(";", ", ")) + "</ACTORS><DIRECTORS>"
                + ImBackend.escape(s.directors.replace(";", ", ")) + "</DIRECTORS><AUDIO_LANGUAGES>"
                + ((s.flags & 2) != 0 ? "en;xx" : "en") + "</AUDIO_LANGUAGES><PRODUCTIONINFO>" + ImBackend.escape(s.productionInfo)
                + "</PRODUCTIONINFO></EXTEVENTINFO>";
    }

    /** vodproduct_, vodnode_ or voditem_<id>_<sid>.txt: row 0 describes it, the entries follow. */
    private String vod(String name) {
        int sep = name.lastIndexOf('_');
        int kind = name.indexOf('_');
        if (!name.endsWith(".txt") || sep <= kind || !community(name.substring(sep + 1, name.length() - 4))) {
            throw notFound();
        }
        Element e = data.vod.get(name.substring(kind + 1, sep));
        String type = name.substring(0, kind);
        if (e == null || !type.equals("vod" + e.getTagName())) {
            throw notFound();
        }
        List<String[]> rows = new ArrayList<>();
        switch (e.getTagName()) {
            case "product":
                rows.add(new String[] {e.getAttribute("name"), e.getAttribute("description"),
                        String.valueOf(Math.max(0, PRODUCT_KINDS.indexOf(e.getAttribute("kind")))), "", "", e.getAttribute("image")});
                break;
            case "node":
                rows.add(new String[] {e.getAttribute("title"), e.getAttribute("index"), e.getAttribute("image"),
                        e.getAttribute("assetLocation"), e.getAttribute("interactive")});
                break;
            default:
                rows.add(new String[] {e.getAttribute("title"), e.getAttribute("duration"), e.getAttribute("image"), e.getAttribute("licence"),
                        e.getAttribute("rating"), e.getAttribute("genre"), e.getAttribute("products"), data.setting("service.number"), "", e.getAttribute("url"),
                        e.getAttribute("flags"), e.getAttribute("description"), e.getAttribute("provider"), e.getAttribute("contract"), ""});
                break;
        }
        for (Element entry : StubData.elements(e, "entry")) {
            Element child = data.vod.get(entry.getAttribute("ref"));
            boolean node = child.getTagName().equals("node");
            rows.add(new String[] {child.getAttribute("title"), child.getTagName(), child.getAttribute("image"), child.getAttribute("id"),
                    node ? "1" : "0", node ? child.getAttribute("interactive") : child.getAttribute("products"),
                    node ? "" : child.getAttribute("description")});
        }
        StringBuilder sb = new StringBuilder().append(rows.size()).append('\n').append(rows.get(0).length).append('\n');
        for (String[] row : rows) {
            sb.append('|');
            for (String column : row) {
                sb.append(column.replace('\n', '\u00a7')).append('\n');
            }
        }
        return sb.append("|\n").toString();
    }
}
