package com.lormeno.twintv.data2.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The address of content, in the form "zw:type[/id[/relation]][?params][#fragment]", for example
 * "zw:channels/12/events", "zw:channelcatalogs?type=operator" or "zw:assets?keywords:news".
 * Parameters and fragment entries are separated by '&'; in each, the name ends at the first '='
 * or ':', and an entry without either has a null value.
 */
public class ContentReference implements Serializable {

    /**
     * What the path names: a type of content, optionally one item of it by id, and optionally a
     * relation of that item (its "events", "children", ...).
     */
    public static class Target implements Serializable {
        private final String type;
        private final String id;
        private final String relation;

        Target(String type, String id, String relation) {
            this.type = type;
            this.id = id;
            this.relation = relation;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getRelation() {
            return relation;
        }
    }

    private final String uri;
    private String scheme;
    private String path;
    private final Target target;
    private final HashMap params;
    private final HashMap fragment;

    /**
     * A null uri gives an invalid reference with no parts.
     */
    public ContentReference(String uri) {
        this.uri = uri;
        String rest = uri != null ? uri : "";
        int hash = rest.indexOf('#');
        fragment = parseEntries(hash < 0 ? null : rest.substring(hash + 1));
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        int question = rest.indexOf('?');
        params = parseEntries(question < 0 ? null : rest.substring(question + 1));
        if (question >= 0) {
            rest = rest.substring(0, question);
        }
        int colon = rest.indexOf(':');
        if (colon >= 0) {
            scheme = rest.substring(0, colon);
            rest = rest.substring(colon + 1);
        }
        path = rest;
        String[] segments = rest.split("/");
        target = new Target(segment(segments, 0), segment(segments, 1), segment(segments, 2));
    }

    private static String segment(String[] segments, int index) {
        return index < segments.length && segments[index].length() > 0 ? segments[index] : null;
    }

    private static HashMap parseEntries(String text) {
        HashMap entries = new HashMap();
        if (text == null || text.length() == 0) {
            return entries;
        }
        String[] parts = text.split("&");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0) {
                continue;
            }
            int equals = parts[i].indexOf('=');
            int colon = parts[i].indexOf(':');
            int end = equals < 0 ? colon : (colon < 0 ? equals : Math.min(equals, colon));
            if (end < 0) {
                entries.put(parts[i], null);
            } else {
                entries.put(parts[i].substring(0, end), parts[i].substring(end + 1));
            }
        }
        return entries;
    }

    public String getUri() {
        return uri;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The part between the scheme and the parameters, e.g. "channels/12/events".
     */
    public String getPath() {
        return path;
    }

    public Target getTarget() {
        return target;
    }

    public HashMap getParams() {
        return params;
    }

    public HashMap getFragment() {
        return fragment;
    }

    /**
     * Only "zw" references with a type can be asked of the content handlers.
     */
    public boolean isValid() {
        return "zw".equals(scheme) && target.getType() != null;
    }

    /**
     * True when the reference names one catalog by its id, so that the answer is that catalog
     * itself rather than a list of items.
     */
    public boolean isCollection() {
        return target.getType() != null && target.getType().endsWith("catalogs")
                && target.getId() != null && target.getRelation() == null;
    }

    @Override
    public String toString() {
        return uri;
    }
}
