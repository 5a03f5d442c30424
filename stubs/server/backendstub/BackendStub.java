/*
 * Back-end stand-in, not app code: a local HTTP server (JDK com.sun.net.httpserver) in place of
 * the operator back end that the app cannot reach here (startup-backend.md §3). It listens on
 * 127.0.0.1 only and computes every answer from the data files of its data directory
 * (stubs/server/data) and from the state that writes change:
 *   /im/...                IM back end (ImBackend)
 *   /web, /live, /messages, /update.xml   operator configuration files (OperatorFiles)
 *   /epg/..., /vod/...     guide and video on demand (GuideFiles)
 *   /espial, /tele2/...    Espial commands and the operator authentication (EspialBackend)
 *   /profile/..., /recommendations   recommender (Recommender), on any Host header
 *   /streams/...           stream playlists of channels and films (StreamFiles)
 *   any *.png|jpg|jpeg|gif  a generated placeholder image
 * HEAD is answered like GET without a body (reachability probes).
 * Errors: the IM answers HTTP 500 with the error code as the text/plain body (e.g.
 * SecurityServiceException_InvalidSession), which HttpClient2 turns into HandlerException(code);
 * Espial answers HTTP 200 with a JSON status; an unknown path gives 404.
 *
 * Start by itself: java -cp <classes>:sqlite-jdbc.jar:gson.jar backendstub.BackendStub [port] [dataDir]
 * (defaults 8080 and stubs/server/data); it prints the app settings that point at it.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendStub {
    public static final String DATA_DIR = "stubs/server/data";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final StubData data;
    private final ImBackend im;
    private final OperatorFiles web;
    private final GuideFiles guide;
    private final EspialBackend espial;
    private final Recommender recommender;
    private final StreamFiles streams;

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public BackendStub(File dataDir, int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = new StubData(dataDir, "http://127.0.0.1:" + server.getAddress().getPort());
        im = new ImBackend(data);
        web = new OperatorFiles(data);
        guide = new GuideFiles(data);
        espial = new EspialBackend(data);
        recommender = new Recommender(data);
        streams = new StreamFiles(data);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return data.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The parameters of every log event the app sent (createLogEvent), oldest first. */
    public List<Map<String, String>> logEvents() {
        synchronized (data) {
            return new ArrayList<>(im.logEvents);
        }
    }

    /** The Preferences keys and values that point the app at this server. */
    public Map<String, String> appSettings() {
        String b = data.base;
        Map<String, String> s = new LinkedHashMap<>();
        s.put("iview.im_root_http", b + "/im/${moduleName}/${modelRootInstance}/${handlerName}");
        s.put("iview.im_root_https", b + "/im/${moduleName}/${modelRootInstance}/${handlerName}");
        s.put("iview.modelrootinstance_operator", "operator");
        s.put("iview.modelrootinstance_logging", "logging");
        s.put("iview.im_location_root", b + "/im/location");
        s.put("iview.search_handlername", "Search");
        s.put("iview.im_readkey", "read-key");
        s.put("iview.im_writekey", "write-key");
        s.put("iview.im_writekey_logging", "log-key");
        s.put("iview.web_root", b + "/web");
        s.put("iview.web_liveevents", b + "/live");
        s.put("iview.web_messages", b + "/messages");
        s.put("iview.update_url", b + "/update.xml");
        s.put("iview.epg_root", b + "/");
        s.put("iview.vod_root", b + "/");
        s.put("espial.root", b + "/espial");
        s.put("tele2.root", b + "/tele2/");
        s.put("fbgb.contentBrowsingResource", b + "/web/version.txt");
        s.put("fbgb.contentPlaybackResource", b + "/web/version.txt");
        s.put("iview.default_asset_url", b + "/streams/default.m3u8");
        s.put("xroad.recommender_root", b);
        s.put("xroad.vod_url", b + "/streams/recommended.m3u8");
        return s;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (data) {
                reply = route(request);
            }
        } catch (StubError e) {
            reply = Reply.text(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "undefined");
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply route(Request request) throws Exception {
        List<String> path = request.path;
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        if (last.matches("(?i).+\\.(png|jpe?g|gif)")) {
            return image(last);
        }
        switch (path.isEmpty() ? "" : path.get(0)) {
            case "im":
                return im.handle(request);
            case "web":
            case "live":
            case "messages":
            case "update.xml":
                return web.handle(request);
            case "epg":
            case "vod":
                return guide.handle(request);
            case "espial":
            case "tele2":
                return espial.handle(request);
            case "profile":
            case "recommendations":
                return recommender.handle(request);
            case "streams":
                return streams.handle(request);
            default:
                throw new StubError(404, "not found");
        }
    }

    /** A small image in a colour computed from the name, in the format its extension names. */
    private static Reply image(String name) throws IOException {
        boolean jpeg = name.toLowerCase().matches(".+\\.jpe?g");
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 16, 9);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String format = jpeg ? "jpg" : name.toLowerCase().endsWith(".gif") ? "gif" : "png";
        ImageIO.write(image, format, out);
        return new Reply(200, "image/" + (jpeg ? "jpeg" : format), out.toByteArray());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : DATA_DIR);
        BackendStub stub = new BackendStub(dir, port);
        System.out.println("Back-end stand-in at " + stub.getBaseUrl() + " with the data of " + dir);
        for (Map.Entry<String, String> setting : stub.appSettings().entrySet()) {
            System.out.println(setting.getKey() + "=" + setting.getValue());
        }
    }

    /** One request: method, path segments (empty ones dropped), decoded query, body, client address. */
    static final class Request {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String remote;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        String param(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String param(String name, String otherwise) {
            String value = param(name);
            return value == null ? otherwise : value;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer: the HTTP status and the text (for the IM, the error code). */
    static final class StubError extends RuntimeException {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
