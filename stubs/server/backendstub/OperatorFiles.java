/*
 * Back-end stand-in, not app code: the operator's static files (startup-backend.md §2.3, §3.1
 * message files, §3.2, §3.3), computed from the data files:
 *   /web/version.txt, /web/<v>/(s)xml/out_languages.xml, /web/<v>/(s)xml/out_<phone|tablet>_<dpi>_<lang>.zip
 *   (one entry: operator.xml), /web/<v>/<Application@lormenoModuleLicense> (module-license.properties)
 *   /live/version.txt, /live/<v>/(s)xml/out_liveevents.xml (from liveevents.txt)
 *   /messages/version.txt, /messages/<v>/(s)messages/<id>.xml (from messages.xml)
 *   /update.xml (update.properties as an XML properties document)
 * version.txt files carry no newline: XmlConfigLoader.readVersion keeps every byte.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

final class OperatorFiles {
    private static final List<String> DPIS = Arrays.asList("120dpi", "160dpi", "240dpi", "320dpi", "480dpi", "640dpi");

    private final StubData data;
    private final String licenseFile;

    OperatorFiles(StubData data) throws Exception {
        this.data = data;
        licenseFile = StubData.elements(StubData.parse(data.operatorXml), "Application").get(0).getAttribute("lormenoModuleLicense");
    }

    Reply handle(Request request) throws Exception {
        List<String> path = request.path;
        String root = path.get(0);
        if (root.equals("update.xml")) {
            Properties update = new Properties();
            try (InputStream in = new FileInputStream(data.dir + "/update.properties")) {
                update.load(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            update.storeToXML(out, "update check");
            return new Reply(200, "text/xml; charset=UTF-8", out.toByteArray());
        }
        String version = data.setting(root.equals("web") ? "web.version" : root.equals("live") ? "liveevents.version" : "messages.version");
        if (path.size() == 2 && path.get(1).equals("version.txt")) {
            return Reply.text(200, version);
        }
        if (path.size() < 3 || !path.get(1).equals(version)) {
            throw new StubError(404, "not found");
        }
        String name = path.get(path.size() - 1);
        String dir = path.size() == 4 ? path.get(2) : "";
        switch (root + ":" + dir) {
            case "web:xml":
            case "web:sxml":
                if (name.equals("out_languages.xml")) {
                    return Reply.xml("<TwinTV-languages defaultLanguage=\"" + data.setting("languages.default")
                            + "\" supportedLanguages=\"" + data.setting("languages.supported") + "\"/>");
                }
                return configuration(name);
            case "web:":
                if (name.equals(licenseFile)) {
                    return Reply.text(200, data.text("module-license.properties"));
                }
                break;
            case "live:xml":
            case "live:sxml":
                if (name.equals("out_liveevents.xml")) {
                    return Reply.xml(liveEvents());
                }
                break;
            case "messages:messages":
            case "messages:smessages":
                Element message = data.messages.get(name.replaceFirst("\\.xml$", ""));
                if (message != null) {
                    return Reply.xml(message(message));
                }
                break;
            default:
                break;
        }
        throw new StubError(404, "not found");
    }

    /** out_<phone|tablet>_<dpi>_<lang>.zip of a supported language: operator.xml as its one entry. */
    private Reply configuration(String name) throws Exception {
        String[] parts = name.replaceFirst("\\.zip$", "").split("_");
        if (!name.endsWith(".zip") || parts.length != 4 || !parts[0].equals("out") || !Arrays.asList("phone", "tablet").contains(parts[1])
                || !DPIS.contains(parts[2]) || !Arrays.asList(data.setting("languages.supported").split(",")).contains(parts[3])) {
            throw new StubError(404, "not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name.replaceFirst("\\.zip$", ".xml")));
            zip.write(data.operatorXml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", out.toByteArray());
    }

    /** LiveEvent definitions, then per channel and per product the references to them. */
    private String liveEvents() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        StringBuilder events = new StringBuilder();
        Map<String, StringBuilder> channels = new LinkedHashMap<>();
        Map<String, StringBuilder> products = new LinkedHashMap<>();
        for (String[] live : data.liveEvents) {
            long start = data.epochSecond(Integer.parseInt(live[3]), live[4]) * 1000;
            String ref = "<LiveEvent x=\"le_" + ImBackend.escape(live[1]) + "\"/>";
            events.append("<LiveEvent x=\"le_").append(ImBackend.escape(live[1])).append("\" id=\"").append(ImBackend.escape(live[1]))
                    .append("\" name=\"").append(ImBackend.escape(live[2])).append("\" needsWatchEntitlement=\"true\" start=\"")
                    .append(format.format(new Date(start))).append("\" end=\"")
                    .append(format.format(new Date(start + Long.parseLong(live[5]) * 60000))).append("\"/>");
            channels.computeIfAbsent(live[0], k -> new StringBuilder()).append(ref);
            products.computeIfAbsent(live[6], k -> new StringBuilder()).append(ref.replace("<LiveEvent", "<Item"));
        }
        StringBuilder sb = new StringBuilder("<TwinTV-Operator>").append(events);
        for (Map.Entry<String, StringBuilder> channel : channels.entrySet()) {
            sb.append("<Channel id=\"").append(ImBackend.escape(channel.getKey())).append("\">").append(channel.getValue()).append("</Channel>");
        }
        for (Map.Entry<String, StringBuilder> product : products.entrySet()) {
            String id = ImBackend.escape(product.getKey());
            sb.append("<Product x=\"p_").append(id).append("\" id=\"").append(id).append("\" name=\"").append(id)
                    .append("\" productKind=\"").append(data.productKinds.getOrDefault(product.getKey(), "unknown")).append("\">")
                    .append(product.getValue()).append("</Product>");
        }
        return sb.append("</TwinTV-Operator>").toString();
    }

    /** One property per field; texts as title<LANG> and longDescription<LANG>. */
    private static String message(Element message) {
        StringBuilder sb = new StringBuilder("<message id=\"").append(ImBackend.escape(message.getAttribute("id"))).append("\">");
        for (String field : new String[] {"priority", "deletable", "image", "focalX", "focalY"}) {
            if (message.hasAttribute(field)) {
                sb.append(property(field, message.getAttribute(field)));
            }
        }
        for (String field : new String[] {"title", "longDescription"}) {
            for (Element text : StubData.elements(message, field)) {
                sb.append(property(field + text.getAttribute("lang").toUpperCase(), text.getTextContent()));
            }
        }
        return sb.append("</message>").toString();
    }

    private static String property(String name, String value) {
        return "<property name=\"" + ImBackend.escape(name) + "\">" + ImBackend.escape(value) + "</property>";
    }
}
