package com.lormeno.twintv.data.utils;

import android.util.Base64;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

/**
 * All HTTP of the handlers, over HttpURLConnection. A server error (HTTP status 400 or more) is
 * thrown as a HandlerException whose message is the reply's text, the error code of the back
 * end, or the status when the reply has no text.
 */
public final class HttpClient2 {

    private static final String ASSETS = "assets://";

    private HttpClient2() {
    }

    /** GET of an IM request; the reply text. */
    public static String httpGet(String url) throws IOException {
        return decode(readAll(open(url, "GET", null, null)));
    }

    /** GET of an Espial request; a failed connection is thrown as a HandlerException too. */
    public static String fetch(String url) {
        try {
            return httpGet(url);
        } catch (IOException e) {
            throw new HandlerException(e.getMessage());
        }
    }

    /** GET, or the text of an app asset for an "assets://name" url. */
    public static String get(String url) {
        try {
            if (url.startsWith(ASSETS)) {
                return decode(readAll(AppHelper.getAppContext().getAssets().open(url.substring(ASSETS.length()))));
            }
            return httpGet(url);
        } catch (IOException e) {
            throw new HandlerException(e.getMessage());
        }
    }

    public static String getText(String url) {
        return fetch(url);
    }

    public static InputStream getStream(String url) throws IOException {
        return open(url, "GET", null, null);
    }

    /**
     * The stream of any url (http, file, ...); for a zip, the stream of its single entry. A secure
     * request goes over https.
     */
    public static InputStream openStream(String url, boolean zip, boolean secure) throws IOException {
        if (secure && url.startsWith("http:")) {
            url = "https:" + url.substring("http:".length());
        }
        InputStream in = open(url, "GET", null, null);
        if (zip) {
            ZipInputStream zin = new ZipInputStream(in);
            if (zin.getNextEntry() == null) {
                zin.close();
                throw new IOException("Empty zip: " + url);
            }
            return zin;
        }
        return in;
    }

    public static InputStream openResourceStream(String url) throws IOException {
        return openStream(url, false, false);
    }

    public static void post(String url, String body, String contentType) throws IOException {
        open(url, "POST", body, contentType).close();
    }

    public static void put(String url, String body, String contentType) throws IOException {
        open(url, "PUT", body, contentType).close();
    }

    /** Secure requests read the "sxml"/"smessages" variants; they are made when the web root is https. */
    public static boolean isSecureRequest() {
        String root = Preferences.getString("iview.web_root", null);
        if (root == null) {
            root = Preferences.getString("iview.web_content_root", "");
        }
        return root.startsWith("https:");
    }

    public static boolean isSecure() {
        return isSecureRequest();
    }

    /** Writes the single entry of the zip file to dest. */
    public static void unzip(String zipPath, String destPath) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            if (in.getNextEntry() == null) {
                throw new IOException("Empty zip: " + zipPath);
            }
            OutputStream out = new FileOutputStream(destPath);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * UTF-8 text of the bytes; null for null (a NULL column). A text column read as a blob ends in
     * the string's terminating zero, which is not part of the text.
     */
    public static String decode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = bytes.length > 0 && bytes[bytes.length - 1] == 0 ? bytes.length - 1 : bytes.length;
        try {
            return new String(bytes, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "&name=value" with the value URL-encoded; a null value is sent empty. */
    public static String urlParam(String name, String value) {
        try {
            return "&" + name + "=" + (value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String queryParam(String name, CharSequence value) {
        return urlParam(name, value == null ? null : value.toString());
    }

    public static String encodeParam(String name, String value) {
        return urlParam(name, value);
    }

    /** "&name=value" unencoded, for the parameters of a content reference. */
    public static String buildQueryParam(String name, String value) {
        return "&" + name + "=" + value;
    }

    public static CharSequence getDisplayName(ContentItem2 item) {
        return item.getTitle();
    }

    public static long timeBetween(Date start, Date end, TimeUnit unit) {
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The object in Java serialized form, Base64 encoded (as DeviceHandler stores values). */
    public static String serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static InputStream open(String url, String method, String body, String contentType) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            return connection.getInputStream();
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", contentType);
            OutputStream out = http.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        int status = http.getResponseCode();
        if (status >= 400) {
            InputStream error = http.getErrorStream();
            String text = error != null ? decode(readAll(error)).trim() : "";
            http.disconnect();
            throw new HandlerException(text.length() > 0 ? text : String.valueOf(status));
        }
        return http.getInputStream();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
