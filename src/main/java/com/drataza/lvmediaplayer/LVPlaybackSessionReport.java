/*
 * Keeps playback-session statistics in two maps: sessionValues under the public keys, and
 * deviceInfo under internal keys. The player reports events by name through newValue. startSession
 * and pauseSession bracket the time being counted. Each getter calls updateTimers first, so the
 * durations include time still running. Averages are integer totals divided by integer counts.
 * Bandwidth is sampled on one call in ten, and the network type is rechecked on one sample in
 * twelve. Only the timer and rebuffering state is guarded by synchronized blocks; the maps are
 * plain HashMaps.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class LVPlaybackSessionReport {
    private Context context = null;
    private Map sessionValues = null;
    /**
     * Running totals and sample counts behind the averages; all start at 0 in the constructor and
     * are unboxed on each update.
     */
    private Integer bandwidthSamples = null;
    private Integer bandwidthTotal = null;
    private Integer bitrateSamples = null;
    private Integer bitrateTotal = null;
    private Integer sessionDuration = null;
    private Integer rebufferingTime = null;
    private Integer rebufferingCount = null;
    private Map deviceInfo = null;

    /**
     * Last bitrate reported by new_alt_bitrate, in the caller's units (divided by 1000 when
     * averaged); 0 means none has been reported yet.
     */
    private int lastBitrate = 0;
    private int spareCounter = 0;
    /**
     * Number of bandwidth calls left to skip before the next sample; a sample is taken when it
     * reaches 0.
     */
    private int bandwidthCountdown = 0;
    /**
     * Number of bandwidth samples left before the network type is checked again.
     */
    private int networkCheckCountdown = 0;
    private Boolean sessionActive = null;
    /**
     * Milliseconds; updateTimers advances it in whole seconds so that time already counted is not
     * added twice.
     */
    private long sessionStartTime = 0;
    private Boolean rebuffering = null;
    /**
     * Start of the current rebuffering period in milliseconds, advanced the same way as
     * sessionStartTime.
     */
    private long rebufferStartTime = 0;

    public static final String NETWORK_TYPE = "network_type";
    public static final String AVERAGE_BITRATE = "average_bitrate";
    public static final String AVERAGE_BANDWIDTH = "average_bandwidth";
    public static final String NB_ALTERNATE_SWITCH_UP = "nb_alternate_switch_up";
    public static final String NB_ALTERNATE_SWITCH_DN = "nb_alternate_switch_dn";
    public static final String CONTENT_DURATION = "content_duration";
    public static final String SESSION_TYPE = "session_type";
    public static final String SESSION_DURATION = "session_duration";
    public static final String ROOTED_DEVICE = "rooted_device";
    public static final String REBUFFERING_COUNT = "rebuffering_count";
    public static final String AVERAGE_TIME_IN_REBUFFERING = "average_time_in_rebuffering";

    public static final String NETWORK_TYPE_CELLULAR = "CELLULAR";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_OFFLINE = "OFFLINE";
    public static final String NETWORK_TYPE_MIXED = "MIXED";
    public static final String SESSION_TYPE_LIVE = "LIVE";
    public static final String SESSION_TYPE_VOD = "VOD";
    public static final String SESSION_TYPE_EVENT = "EVENT";
    public static final String UNKNOWN_SVALUE = "Unknown";

    /**
     * Every public key is seeded so getValue never returns null for it. The seeds are also needed
     * by newValue, which reads the stored value for the network type, session type and switch
     * counters.
     */
    LVPlaybackSessionReport(Context con)
    {
        this.context = con;
        this.sessionValues = new HashMap();

        this.bandwidthSamples = 0;
        this.bandwidthTotal = 0;
        this.bitrateSamples = 0;
        this.bitrateTotal = 0;
        this.sessionDuration = 0;
        this.rebufferingTime = 0;
        this.rebufferingCount = 0;

        this.sessionActive = false;
        this.rebuffering = false;

        sessionValues.put(NETWORK_TYPE, UNKNOWN_SVALUE);
        sessionValues.put(AVERAGE_BANDWIDTH, 0);
        sessionValues.put(AVERAGE_BITRATE, 0);
        sessionValues.put(NB_ALTERNATE_SWITCH_UP, 0);
        sessionValues.put(NB_ALTERNATE_SWITCH_DN, 0);
        sessionValues.put(SESSION_TYPE, UNKNOWN_SVALUE);
        sessionValues.put(SESSION_DURATION, 0);
        sessionValues.put(CONTENT_DURATION, 0);
        sessionValues.put(ROOTED_DEVICE, 0);
        sessionValues.put(REBUFFERING_COUNT, 0);
        sessionValues.put(AVERAGE_TIME_IN_REBUFFERING, 0);

        this.deviceInfo = new HashMap();
        deviceInfo.put("decoder_type", UNKNOWN_SVALUE);
        deviceInfo.put("terminated_code", "");
        deviceInfo.put("android_version", Build.VERSION.RELEASE);
        deviceInfo.put("chipset", Build.HARDWARE);
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("videoShield", UNKNOWN_SVALUE);

        int screen_width,screen_height;
        // Needs a Context that provides the window service; the default display gives the screen
        // size.
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= 13)
        {
            Point size = new Point();
            display.getSize(size);
            screen_width = size.x;
            screen_height = size.y;
        } else {
            screen_width = display.getWidth();
            screen_height = display.getHeight();
        }
        // The larger side always comes first. For example, a 1080 by 1920 portrait screen is
        // stored as "1920x1080".
        deviceInfo.put("screen_size", new String(Integer.toString(Math.max(screen_width, screen_height)) + "x" + Integer.toString(Math.min(screen_width, screen_height))));
    }

    /**
     * Wi-Fi wins when both networks are connected. If neither is connected nothing is recorded,
     * and the result goes through newValue's merging rules.
     */
    private void updateNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo cellular = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifi != null) && wifi.isAvailable() && wifi.isConnected())
            newValue(NETWORK_TYPE, NETWORK_TYPE_WIFI);
        else if ((cellular != null) && cellular.isAvailable() && cellular.isConnected())
            newValue(NETWORK_TYPE, NETWORK_TYPE_CELLULAR);
    }

    /**
     * Folds the whole seconds since the last update into the totals and advances both clocks by
     * that amount. The sub-second remainder carries over to the next call.
     */
    private void updateTimers() {
        synchronized (this) {
            if (this.sessionActive) {
                // Example: started at 0 ms and read at 2500 ms gives 2 seconds; the start moves to
                // 2000, so the next read counts from there.
                int timeValue = (int) ((System.currentTimeMillis()- sessionStartTime)/1000);
                sessionStartTime += timeValue * 1000L;
                this.sessionDuration += timeValue;
                sessionValues.put(SESSION_DURATION, this.sessionDuration);
            }
        }
        synchronized (this) {
            if (this.rebuffering) {
                // The long difference is cast to int before the division by 1000.
                int timeValue = (int) (System.currentTimeMillis()- rebufferStartTime)/1000;
                this.rebufferingTime += timeValue;
                rebufferStartTime += timeValue * 1000L;
                // rebufferingCount is at least 1 here, because new_buffering increments it before
                // setting rebuffering. The average is in whole seconds: 7 seconds over 2 events
                // gives 3.
                sessionValues.put(AVERAGE_TIME_IN_REBUFFERING, (this.rebufferingTime / this.rebufferingCount));
            }
        }
    }

    /**
     * Reads only sessionValues, so it returns null for unknown keys and for the deviceInfo keys.
     */
    final Object getValue(String valueName)
    {
        this.updateTimers();
        return sessionValues.get(valueName);
    }

    /**
     * Returns the live map, so the caller sees later changes.
     */
    final Map getDeviceInfo() {
        this.updateTimers();
        return deviceInfo;
    }

    void displayCurrentData() {
        this.updateTimers();
        new StringBuilder("(public) NETWORK_TYPE = ").append(sessionValues.get(NETWORK_TYPE));
        new StringBuilder("(public) AVERAGE_BANDWIDTH = ").append(sessionValues.get(AVERAGE_BANDWIDTH));
        new StringBuilder("(public) AVERAGE_BITRATE = ").append(sessionValues.get(AVERAGE_BITRATE));
        new StringBuilder("(public) SESSION_TYPE = ").append(sessionValues.get(SESSION_TYPE));
        new StringBuilder("(public) SESSION_DURATION = ").append(sessionValues.get(SESSION_DURATION));
        new StringBuilder("(public) CONTENT_DURATION = ").append(sessionValues.get(CONTENT_DURATION));
        new StringBuilder("(public) NB_ALTERNATE_SWITCH_UP = ").append(sessionValues.get(NB_ALTERNATE_SWITCH_UP));
        new StringBuilder("(public) NB_ALTERNATE_SWITCH_DN = ").append(sessionValues.get(NB_ALTERNATE_SWITCH_DN));
        new StringBuilder("(public) REBUFFERING_COUNT = ").append(sessionValues.get(REBUFFERING_COUNT));
        new StringBuilder("(public) AVERAGE_TIME_IN_REBUFFERING = ").append(sessionValues.get(AVERAGE_TIME_IN_REBUFFERING));
        new StringBuilder("(int) TERMINATED_CODE = ").append(deviceInfo.get("terminated_code"));
        new StringBuilder("(int) DECODER_TYPE = ").append(deviceInfo.get("decoder_type"));
        new StringBuilder("(int) ANDROID_VERSION = ").append(deviceInfo.get("android_version"));
        new StringBuilder("(int) CHIPSET = ").append(deviceInfo.get("chipset"));
        new StringBuilder("(int) SCREEN_SIZE = ").append(deviceInfo.get("screen_size"));
        new StringBuilder("(int) DEVICE_MODEL = ").append(deviceInfo.get("device_model"));
        new StringBuilder("(int) ROOTED_DEVICE = ").append(sessionValues.get(ROOTED_DEVICE));
        new StringBuilder("(int) VIDEOSHIELD_STATUS = ").append(sessionValues.get("videoShield"));
    }

    /**
     * Returns the same map that newValue writes to, not a snapshot.
     */
    public final Map getValues()
    {
        this.updateTimers();
        return sessionValues;
    }

    /**
     * Returns false only for an unrecognised name. Values are cast to the type each case expects,
     * so a wrong type throws ClassCastException.
     */
    boolean newValue(String valueName, Object valueValue)
    {
        if (valueName.equals(NETWORK_TYPE)) {
            String storedVal = (String) sessionValues.get(NETWORK_TYPE);
            // OFFLINE is sticky. UNKNOWN takes the new value, and a case-insensitive match stores
            // the new value. Any other change gives MIXED, which then stays: WIFI then CELLULAR
            // gives MIXED, and a later WIFI leaves it MIXED.
            if (storedVal.equalsIgnoreCase(NETWORK_TYPE_OFFLINE))
            {
                return true;
            } else if (storedVal.equalsIgnoreCase(UNKNOWN_SVALUE) || storedVal.equalsIgnoreCase(NETWORK_TYPE_OFFLINE) || storedVal.equalsIgnoreCase((String)valueValue)) {
                sessionValues.put(NETWORK_TYPE, valueValue);
            } else {
                sessionValues.put(NETWORK_TYPE, NETWORK_TYPE_MIXED);
            }
        } else if (valueName.equals(CONTENT_DURATION)) {
            sessionValues.put(CONTENT_DURATION, (Integer)valueValue);
        } else if (valueName.equals(ROOTED_DEVICE)) {
            sessionValues.put(ROOTED_DEVICE, (Integer)valueValue);
        } else if (valueName.equals("bandwidth")) {
            // The countdown is set to 10 and then decremented, so calls 1, 11, 21 and so on are
            // sampled. Each sample is divided by 1000 before averaging: samples of 2,500,000 and
            // 3,000,000 give 2750.
            if (this.bandwidthCountdown == 0) {
                this.bandwidthSamples++;
                this.bandwidthTotal += (Integer)valueValue/1000;
                int bandwidthAverage = this.bandwidthTotal / this.bandwidthSamples;
                sessionValues.put(AVERAGE_BANDWIDTH, bandwidthAverage);
                // The bitrate average is updated only at bandwidth sample times, and only after a
                // bitrate is known. It uses whichever bitrate was last reported.
                if (this.lastBitrate > 0) {
                    this.bitrateSamples++;
                    this.bitrateTotal += (this.lastBitrate/1000);
                    int bitrateAverage = this.bitrateTotal / this.bitrateSamples;
                    sessionValues.put(AVERAGE_BITRATE, bitrateAverage);
                }
                this.bandwidthCountdown = 10;

                // This countdown only moves on sampled calls, so the network is checked at samples
                // 1, 13, 25 and so on, that is bandwidth calls 1, 121, 241.
                if (this.networkCheckCountdown == 0) {
                    updateNetworkType();
                    this.networkCheckCountdown = 12;
                }
                networkCheckCountdown--;
            }
            bandwidthCountdown--;
        } else if (valueName.equals(SESSION_TYPE)) {
            // Once the session type is EVENT, later session types are ignored.
            if (!sessionValues.get(valueName).equals(SESSION_TYPE_EVENT))
                sessionValues.put(SESSION_TYPE, (String)valueValue);
        } else if (valueName.equals(NB_ALTERNATE_SWITCH_UP)) {
            int currentValue = (Integer)sessionValues.get(valueName);
            currentValue++;
            sessionValues.put(valueName, currentValue);
        } else if (valueName.equals(NB_ALTERNATE_SWITCH_DN)) {
            int currentValue = (Integer)sessionValues.get(valueName);
            currentValue++;
            sessionValues.put(valueName, currentValue);
        } else if (valueName.equals("new_buffering")) {
            synchronized (this) {
                // A start while already rebuffering is ignored, so one stall is counted once.
                if (!this.rebuffering) {
                    this.rebufferingCount++;
                    this.rebuffering = true;
                    this.rebufferStartTime = System.currentTimeMillis();
                    sessionValues.put(REBUFFERING_COUNT, this.rebufferingCount);
                }
            }
        } else if (valueName.equals("end_buffering")) {
            synchronized (this) {
                if (this.rebuffering) {
                    this.rebuffering = false;
                    // Counts whole seconds from rebufferStartTime, which updateTimers may already
                    // have moved forward; the fractional second at the end is dropped.
                    int rebufferingDuration = (int) (System.currentTimeMillis()- rebufferStartTime)/1000;
                    this.rebufferingTime += rebufferingDuration;
                    sessionValues.put(AVERAGE_TIME_IN_REBUFFERING, (this.rebufferingTime / this.rebufferingCount));
                }
            }
        } else if (valueName.equals("new_alt_bitrate")) {
            // The first bitrate only sets the baseline, and an equal bitrate counts as no switch.
            // For example, 800000 then 1200000 adds one switch up.
            int bitrate = (Integer) valueValue;
            if (lastBitrate > 0) {
                if (bitrate > lastBitrate) {
                    newValue(NB_ALTERNATE_SWITCH_UP, null);
                } else if (bitrate < lastBitrate) {
                    newValue(NB_ALTERNATE_SWITCH_DN, null);
                }
            }
            lastBitrate = bitrate;
        } else if (valueName.equals("decoder_type")) {
            deviceInfo.put(valueName, (String)valueValue);
        } else if (valueName.equals("terminated_code")) {
            deviceInfo.put(valueName, (String)valueValue);
        } else if (valueName.equals("videoShield")) {
            deviceInfo.put(valueName, (String)valueValue);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Adds the whole seconds since the last update and drops any remainder. It does not end a
     * rebuffering period in progress.
     */
    void pauseSession()
    {
        synchronized (this) {
            if (this.sessionActive) {
                int timeValue = (int) ((System.currentTimeMillis()- sessionStartTime)/1000);
                this.sessionDuration += timeValue;
                sessionValues.put(SESSION_DURATION, this.sessionDuration);
                this.sessionActive = false;
            }
        }
    }

    /**
     * Does nothing while a session is already active; each start refreshes the network type.
     */
    void startSession() {
        synchronized (this) {
            if (!this.sessionActive) {

                updateNetworkType();

                this.sessionStartTime = System.currentTimeMillis();
                this.sessionActive = true;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("NETWORK_TYPE = " + sessionValues.get(NETWORK_TYPE));
        sb.append(", AVERAGE_BANDWIDTH = " + sessionValues.get(AVERAGE_BANDWIDTH));
        sb.append(", AVERAGE_BITRATE = " + sessionValues.get(AVERAGE_BITRATE));
        sb.append(", SESSION_TYPE = " + sessionValues.get(SESSION_TYPE));
        sb.append(", SESSION_DURATION = " + sessionValues.get(SESSION_DURATION));
        sb.append(", CONTENT_DURATION = " + sessionValues.get(CONTENT_DURATION));
        sb.append(", NB_ALTERNATE_SWITCH_UP = " + sessionValues.get(NB_ALTERNATE_SWITCH_UP));
        sb.append(", NB_ALTERNATE_SWITCH_DN = " + sessionValues.get(NB_ALTERNATE_SWITCH_DN));
        sb.append(", REBUFFERING_COUNT = " + sessionValues.get(REBUFFERING_COUNT));
        sb.append(", AVERAGE_TIME_IN_REBUFFERING = " + sessionValues.get(AVERAGE_TIME_IN_REBUFFERING));
        sb.append(", ROOTED_DEVICE = " + sessionValues.get(ROOTED_DEVICE));
        return sb.toString();
    }

    /**
     * Same as toString, plus the deviceInfo entries.
     */
    String toStringWithInternalValues() {
        StringBuffer sb = new StringBuffer("");
        sb.append("NETWORK_TYPE = " + sessionValues.get(NETWORK_TYPE));
        sb.append(", AVERAGE_BANDWIDTH = " + sessionValues.get(AVERAGE_BANDWIDTH));
        sb.append(", AVERAGE_BITRATE = " + sessionValues.get(AVERAGE_BITRATE));
        sb.append(", SESSION_TYPE = " + sessionValues.get(SESSION_TYPE));
        sb.append(", SESSION_DURATION = " + sessionValues.get(SESSION_DURATION));
        sb.append(", CONTENT_DURATION = " + sessionValues.get(CONTENT_DURATION));
        sb.append(", NB_ALTERNATE_SWITCH_UP = " + sessionValues.get(NB_ALTERNATE_SWITCH_UP));
        sb.append(", NB_ALTERNATE_SWITCH_DN = " + sessionValues.get(NB_ALTERNATE_SWITCH_DN));
        sb.append(", REBUFFERING_COUNT = " + sessionValues.get(REBUFFERING_COUNT));
        sb.append(", AVERAGE_TIME_IN_REBUFFERING = " + sessionValues.get(AVERAGE_TIME_IN_REBUFFERING));
        sb.append(", ROOTED_DEVICE = " + sessionValues.get(ROOTED_DEVICE));
        sb.append(", int - TERMINATED_CODE = " + deviceInfo.get("terminated_code"));
        sb.append(", int - DECODER_TYPE = " + deviceInfo.get("decoder_type"));
        sb.append(", int - ANDROID_VERSION = " + deviceInfo.get("android_version"));
        sb.append(", int - CHIPSET = " + deviceInfo.get("chipset"));
        sb.append(", int - SCREEN_SIZE = " + deviceInfo.get("screen_size"));
        sb.append(", int - DEVICE_MODEL = " + deviceInfo.get("device_model"));
        sb.append(", int - VIDEOSHIELD_STATUS = " + deviceInfo.get("videoShield"));
        return sb.toString();
    }
}
