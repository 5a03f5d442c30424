/*
 * Wraps a native playback engine behind the platform MediaPlayer API. Most public setters and
 * getters forward straight to native methods, while the Java side keeps the device identity,
 * licence and DRM file copies, session reporting and a live-seek position model. Construction
 * registers the player in activePlayers, builds a handler on the main looper, looks up private
 * LVSurfaceView methods by reflection, and pushes the application path, device identifier, licence
 * path and adaptation limits to native code; reset repeats most of that. postEventFromNative
 * forwards events from a weak player reference to that handler, and static helpers taking the
 * player as argument update the session report, wake lock and PlaybackState fields. A video view
 * given before applyServiceDegradation sets systemInfoReady is only stored, and prepare blocks a
 * worker thread on prepareLock after posting the prepare message.
 */
package com.drataza.lvmediaplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.drataza.LVLibraryLoader;
import com.drataza.LVPlatformAnalyzer;
import com.drataza.LVSurfaceView;
import com.drataza.LVSurfaceViewDefault;
import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.deviceadaptation.LVDeviceAdaptation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LVMediaPlayer extends MediaPlayer {
    /**
     * Identifiers that isBlacklistedId rejects by exact, case-sensitive equality.
     * getUniqueIdentifier drops a telephony device ID or ANDROID_ID that matches any entry and
     * moves on to the next source. Because matching is exact, each value appears both as listed
     * and with a leading zero.
     */
    private static final String[] blacklistedIds = {
            "",
            "0",
            "unknown",
            "739463",
            "52443443484950",
            "88508850885050",
            "000000000000000",
            "001068000000006",
            "004400152020000",
            "004999010640000",
            "012345678901237",
            "012345678912345",
            "0123456789abcde",
            "012379000772883",
            "088508850885050",
            "111111111111111",
            "111111111111119",
            "113456798945455",
            "135790246811220",
            "345630000000115",
            "352005048247251",
            "355195000000017",
            "355692547693084",
            "356299046587760",
            "356591000000222",
            "358000043654134",
            "358673013795895",
            "358701042909755",
            "862280010599525",
            "0000000000000000",
            "000000000unknown",
            "0000000000739463",
            "0052443443484950",
            "0088508850885050",
            "0000000000000000",
            "0001068000000006",
            "0004400152020000",
            "0004999010640000",
            "0012345678901237",
            "0012345678912345",
            "00123456789abcde",
            "0012379000772883",
            "0088508850885050",
            "0111111111111111",
            "0111111111111119",
            "0113456798945455",
            "0135790246811220",
            "0345630000000115",
            "0352005048247251",
            "0355195000000017",
            "0355692547693084",
            "0356299046587760",
            "0356591000000222",
            "0358000043654134",
            "0358673013795895",
            "0358701042909755",
            "0862280010599525",
            "8552502717594321",
    };

    /**
     * Any identifier that starts with one of these is rejected, for example "1000012345" matches
     * "10000".
     */
    private static final String[] blacklistedPrefixes = {
            "00000",
            "10000",
    };

    /**
     * Any identifier that ends with ten zeros is rejected, whatever precedes them.
     */
    private static final String[] blacklistedSuffixes = {
            "0000000000",
    };

    // message that triggers the asynchronous preparation
    private static final int MEDIA_PREPARED = 11000;

    /**
     * Values for changeDisplayMode; the chosen mode is stored in displayMode, which starts at fit
     * (0) and is applied again each time setVideoViewForSurfaceType attaches a new view.
     */
    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_STRETCH = 1;
    public static final int DISPLAY_MODE_CROP = 2;

    // Error codes
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    /**
     * MEDIA_ERROR_SD_ACTIVATED is posted as arg1 of message 100 by applyServiceDegradation when
     * the service status is "off", and MEDIA_ERROR_ILLEGAL_STATE is posted as arg2 of message 100
     * by postIllegalStateError.
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_ILLEGAL_STATE = 8002;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SD_ACTIVATED = 300;
    public static final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;

    // Info codes
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    /**
     * handleInfo reacts only when what is MEDIA_INFO_HTTP_STREAMING, reading extra against the
     * 1001 to 1010 codes; applyServiceDegradation posts message 200 with arg1 MEDIA_INFO_BENCHMARK
     * and arg2 one of the benchmark started, done or fail codes.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_GENERIC = 8000;
    public static final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_NEW_SUBTITLE = 2001;
    public static final int MEDIA_INFO_SUBTITLE = 2000;
    public static final int MEDIA_INFO_NO_SUBTITLE = 2002;
    public static final int MEDIA_INFO_NEW_SUBTITLE_TRACK = 2003;
    public static final int MEDIA_INFO_HTTP_STREAMING = 1000;
    public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;
    public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
    public static final int MEDIA_INFO_DURATION_CHANGED = 1006;
    public static final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
    public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
    public static final int MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST = 1010;
    public static final int MEDIA_INFO_BENCHMARK = 6000;
    public static final int MEDIA_INFO_BENCHMARK_DONE = 6002;
    public static final int MEDIA_INFO_BENCHMARK_FAIL = 6003;
    public static final int MEDIA_INFO_NETWORK = 4000;
    public static final int MEDIA_INFO_NETWORK_DOWN = 4001;
    public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
    public static final int MEDIA_INFO_NETWORK_UP = 4003;
    public static final int MEDIA_INFO_DRM = 3000;
    public static final int MEDIA_INFO_DRM_NOT_AUTHORIZED = 3001;
    public static final int MEDIA_INFO_DRM_FAIL = 3002;
    public static final int MEDIA_INFO_DRM_SERVER_NOT_REACHABLE = 3003;
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN = 3004;
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END = 3005;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
    public static final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;
    public static final int MEDIA_INFO_BENCHMARK_STARTED = 6001;

    /**
     * Certificate and key type codes passed unchanged by setSSLClientCert and setSSLCACert.
     */
    public static final int CERTIFICATE_TYPE_PEM = 0;
    public static final int CERTIFICATE_TYPE_DER = 1;
    public static final int CERTIFICATE_TYPE_ENG = 2;

    /**
     * setVideoExperienceMode and setVideoExperienceConfig accept only these three values and log
     * and return on anything else.
     */
    public static final int VIDEO_EXPERIENCE_OFF = 0;
    public static final int VIDEO_EXPERIENCE_HD = 1;
    public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;

    /**
     * Codec types compared in setVideoViewForSurfaceType: DEFAULT and HW_MC_TU select the GL view
     * path, DEFAULT and HW_MC_NT the texture path, so DEFAULT may set up both; reportSessionStart
     * records "SW" only for CODECS_TYPE_SW and "HW" for every other value, including UNKNOWN.
     */
    public static final int CODECS_TYPE_UNKNOWN = -1;
    public static final int CODECS_TYPE_DEFAULT = 0;
    public static final int CODECS_TYPE_HW_MC_TU = 1;
    public static final int CODECS_TYPE_HW_MC_NT = 2;
    public static final int CODECS_TYPE_HW_SF_TU = 3;
    public static final int CODECS_TYPE_HW_SF_NT = 4;
    public static final int CODECS_TYPE_SW = 5;
    public static final int CODECS_TYPE_AML = 6;

    private static boolean nativeLoaded = false;

    static {
        // native_init runs only when the loader reports success; if loading fails the class still
        // initialises and the first native call on it fails instead.
        if (!nativeLoaded) {
            nativeLoaded = LVLibraryLoader.loadLibraries();
            if (true == nativeLoaded) {
                native_init();
            }
        }
    }

    final native void _prepareAsync();

    /**
     * Every player built with the Context constructor is added here and removed by release or
     * finalize; runBenchmarkInternal refuses to benchmark while the list is non-empty unless
     * stopApps is true.
     */
    private static Vector activePlayers = new Vector();

    private native boolean _isVideoExperienceAutomaticMode();

    private native boolean _canVideoExperienceBeEnabled();

    private native int _getVideoExperienceMode();

    /**
     * Static and set only by create(Context, Uri, LVSurfaceView), which the two-argument Uri
     * factory also reaches; setVolume does nothing until one of those factories has run in the
     * process.
     */
    private static AudioManager audioManager = null;

    private native boolean _isHttpStreamingAlternateAudioOnly();

    private native int _getHttpStreamingCurrentBitrate();

    private native int _getHttpStreamingAlternateBitrate();

    private native int[] _getHttpStreamingLiveSeekingWindow();

    private native void _getHttpStreamingMetadataId3(Buffer buf, int size);

    private native int _getHttpStreamingMetadataId3Size();

    private native void _setHttpStreamingTypicalBitrate(int typicalBitrate);

    private native int _getExperienceMetricsFail();

    private native int _getExperienceMetricsSuccess();

    private native void _setSSLClientCert(String certPath, int certType, String keyPath, int keyType);

    private native void _setSSLCACert(String certPath, int certType);

    private native void _setProxyType(int proxyType);

    private native void _setProxyPort(int proxyPort);

    private native void _setVerimatrixBootAddress(String addressAndPort);

    private native void _setVerimatrixCompanyName(String companyName);

    private native void _setProxyUrl(String proxyUrl);

    private native void _setHttpAuthentication(String username, String password);

    private native void _setHttpCustomHeader(String header);

    private native void _setHttpStreamingMinimumBitrate(int minimumBitrate);

    private native void _setHttpStreamingMaximumBitrate(int maximumBitrate);

    private native void _setHttpStreamingMetadataId3Enabled(boolean enable);

    private native void _setHttpStreamingLiveSeekingEnabled(boolean enabled);

    private native void _setUserAgent(String useragent);

    private native void _setCookie(String cookie);

    private native void _setSubtitleVisibility(boolean visible);

    private native int _setSubtitleTrack(String trackLanguage, int trackType);

    private native void _setCustomMode(String customMode, Object parameters);

    private native void _setCustomNetworkMode(int mode);

    private native void _setVideoExperienceMode(int videoExperienceMode);

    private native void _setVideoExperienceConfig(int videoExperienceConfig);

    private native void _setDRMCertificatePath(String certificatePath);

    private native void _setDRMCustomRights(String drmCustomRights);

    private native void _setNetworkEmulator(int networkEmulatorCode);

    private native void _changeDisplayMode(int mode);

    private native void _setHttpStreamingEventPlaylistEnabled(boolean enabled);

    private native void _setDeviceAdaptationParameters(int softwareBitrate, int harwareBitrate, int screenHeight);

    private native void _setDeviceUniqueIdentifier(String deviceUniqueIdentifier);

    private native boolean _isGetPlaybackSessionReportAllowed();

    private native boolean _getSubtitle(Object lvSubtitle);

    private native Object[] _getSubtitleTracks();

    private native void _forceMultithreadDecoding(boolean enabled);

    private native void _setLicencePath(String licencePath);

    private native void _setApplicationPath(String applicationPath);

    private native void _setHwCodecsLibraryName(String libraryName);

    private native void _openSubtitleFile(String filePath);

    private native void _closeSubtitleFile();

    private native Object[] _getAudioTracks();

    private native void _start();

    private native void _startAt(double startTime);

    private static native boolean _runPlatformBenchmark(String whiteboxPath, String appPath, int screenWidth, int screenHeight, boolean forceRun);

    private native int _setAudioTrack(String trackLanguage);

    /**
     * Counter that gives each player a distinct log tag suffix, such as LVMediaPlayer#0 for the
     * first one built.
     */
    private static int instanceCounter = 0;

    /**
     * Process-wide path of the copied licence; it stays null until copyLicenceToAppFolder copies
     * the asset successfully, and a null value is still passed to _setLicencePath.
     */
    private static String licencePath = null;

    /**
     * Process-wide flag that makes resolveAssetDrmPath copy the certificate assets once per
     * process even when the files already exist in the application folder.
     */
    private static boolean drmCertsCopied = false;

    /**
     * ensureSdkInfo treats null as not loaded and calls _getSDKInfo; apart from the trim in
     * getSdkVersion, this class does not assign it in Java.
     */
    static String mSDKVersionStatic = null;

    private static String mSDKCustomerStatic = null;

    private static int mSDKExpirationTimeStatic = -1;

    private static native void _getSDKInfo(String licencePath);

    private native void _setVideoSurface(Object systemInfo);

    /**
     * Index-aligned with languageCharsets; setSubtitleTrack finds the position of the track
     * language here, lowercasing both sides with the default locale, and reads the charset at the
     * same index.
     */
    private static final String[] languageTags =
            {
                    "Default - Unknown",
                    "cs-CZ",
                    "da-DK",
                    "de-AT",
                    "de-BE",
                    "de-CH",
                    "de-DE",
                    "de-LI",
                    "de-LU",
                    "el-GR",
                    "en-AU",
                    "en-BE",
                    "en-BW",
                    "en-BZ",
                    "en-CA",
                    "en-GB",
                    "en-HK",
                    "en-IE",
                    "en-IN",
                    "en-JM",
                    "en-MH",
                    "en-MT",
                    "en-NA",
                    "en-NZ",
                    "en-PH",
                    "en-PK",
                    "en-SG",
                    "en-TT",
                    "en-US",
                    "en-US2",
                    "en-VI",
                    "en-ZA",
                    "en-ZW",
                    "es-ES",
                    "es-US",
                    "fr-BE",
                    "fr-CA",
                    "fr-CH",
                    "fr-FR",
                    "fr-LU",
                    "fr-MC",
                    "it-CH",
                    "it-IT",
                    "ja-JP",
                    "ko-KR",
                    "nb-NO",
                    "nl-BE",
                    "nl-NL",
                    "pl-PL",
                    "pt-BR",
                    "pt-PT",
                    "ru-RU",
                    "sv-SE",
                    "tr-TR",
                    "zh-CN",
                    "zh-HANS",
                    "zh-HANT",
                    "zh-TW",
            };

    /**
     * Entry i is the charset used for plain text subtitles in languageTags[i], so both arrays must
     * keep the same length and order.
     */
    private static final String[] languageCharsets =
            {
                    "UTF-8",        // "Default - Unknown",
                    "Cp1252",        // "cs-CZ",
                    "Cp1252",        // "da-DK",
                    "Cp1252",        // "de-AT",
                    "Cp1252",        // "de-BE",
                    "Cp1252",        // "de-CH",
                    "Cp1252",        // "de-DE",
                    "Cp1252",        // "de-LI",
                    "Cp1252",        // "de-LU",
                    "Cp1252",        // "el-GR",
                    "Cp1252",        // "en-AU",
                    "Cp1252",        // "en-BE",
                    "Cp1252",        // "en-BW",
                    "Cp1252",        // "en-BZ",
                    "Cp1252",        // "en-CA",
                    "Cp1252",        // "en-GB",
                    "Cp1252",        // "en-HK",
                    "Cp1252",        // "en-IE",
                    "Cp1252",        // "en-IN",
                    "Cp1252",        // "en-JM",
                    "Cp1252",        // "en-MH",
                    "Cp1252",        // "en-MT",
                    "Cp1252",        // "en-NA",
                    "Cp1252",        // "en-NZ",
                    "Cp1252",        // "en-PH",
                    "Cp1252",        // "en-PK",
                    "Cp1252",        // "en-SG",
                    "Cp1252",        // "en-TT",
                    "Cp1252",        // "en-US",
                    "Cp1252",        // "en-US2",
                    "Cp1252",        // "en-VI",
                    "Cp1252",        // "en-ZA",
                    "Cp1252",        // "en-ZW",
                    "Cp1252",        // "es-ES",
                    "Cp1252",        // "es-US",
                    "Cp1252",        // "fr-BE",
                    "Cp1252",        // "fr-CA",
                    "Cp1252",        // "fr-CH",
                    "Cp1252",        // "fr-FR",
                    "Cp1252",        // "fr-LU",
                    "Cp1252",        // "fr-MC",
                    "Cp1252",        // "it-CH",
                    "Cp1252",        // "it-IT",
                    "MS932",        // "ja-JP",
                    "MS949",        // "ko-KR",
                    "Cp1252",        // "nb-NO",
                    "Cp1252",        // "nl-BE",
                    "Cp1252",        // "nl-NL",
                    "Cp1252",        // "pl-PL",
                    "Cp1252",        // "pt-BR",
                    "Cp1252",        // "pt-PT",
                    "Cp1252",        // "ru-RU",
                    "Cp1252",        // "sv-SE",
                    "Cp1252",        // "tr-TR",
                    "gb2312",        // "zh-CN",
                    "gb2312",        // "zh-HANS",
                    "big5",            // "zh-HANT",
                    "big5",            // "zh-TW",
            };

    private static String ccChannelName = "CC_Chan";
    private static String defaultCharset = "Cp1252";
    private static String utf16Charset = "UTF-16LE";
    private static String utf8Charset = "UTF-8";
    /**
     * Static, so it is shared by every player: openSubtitleFile resets it, setSubtitleTrack sets
     * it from the track type and language, and getSubtitle reads it to decode format 0 and 1 text.
     */
    private static String subtitleCharset = defaultCharset;

    /**
     * File names that resolveAssetDrmPath both looks for in the application folder and copies from
     * the asset folder.
     */
    private static final String[] drmCertFiles = new String[]
            {"bgroupcert.dat", "priv.dat", "zgpriv.dat", "zgpriv_protected.dat",};

    // When the DRM certificates are Android assets, they are copied to the application
    // folder and that folder is returned instead of the asset path
    private static String resolveAssetDrmPath(Context context, String drmPath) {
        String returnValue = drmPath;
        if (null != returnValue && returnValue.contains("/android_asset/")) {
            if (null != context) {
                // check whether all certificates exist in the application folder
                File appfolder = context.getFilesDir();
                // The copy below is skipped only when every certificate file already exists and a
                // copy has already been made in this process.
                boolean certificatesExist = true;
                for (String drmCertFile : drmCertFiles) {
                    String filename = drmCertFile;
                    File file = new File(appfolder.getAbsolutePath() + "/" + filename);
                    if (!file.exists()) {
                        certificatesExist = false;
                        break;
                    }
                }

                // copy the certificate files if needed
                if (!certificatesExist || !drmCertsCopied) {
                    // The first replacement strips the full file URL form and the second the bare
                    // path form, leaving an asset-relative folder.
                    String dataFile = returnValue.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
                    // copy the asset to the Phone
                    AssetManager assetManager = context.getAssets();
                    for (String drmCertFile : drmCertFiles) {
                        String filename = drmCertFile;
                        try {
                            // Each certificate is copied on its own; a file whose asset cannot be
                            // opened or written is skipped and the loop goes on with the next
                            // name.
                            InputStream in = assetManager.open(dataFile + filename);
                            File outFile = new File(appfolder.getAbsolutePath() + "/" + filename);
                            OutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            out.close();
                            in.close();
                            new StringBuilder("copyDRMCertificatesIfNeeded copy ").append(dataFile).append(filename).append(" to ").append(appfolder.getAbsolutePath()).append("/").append(filename).append(" done");
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    // Set after the attempt whatever the outcome; later calls in this process copy
                    // again only if some certificate file is missing from the folder.
                    drmCertsCopied = true;
                }

                // finally set returnValue to the folder containing the certificates
                returnValue = appfolder.getAbsolutePath();
            }
        }
        return returnValue;
    }

    /**
     * The id must not be null, since equals, startsWith and endsWith are called on it; callers
     * check for null first. Exact matches are tested first, then prefixes, then suffixes, and the
     * first hit returns true.
     */
    private static boolean isBlacklistedId(String id) {
        for (int i = 0; i < blacklistedIds.length; i++) {
            if (id.equals(blacklistedIds[i])) {
                return true;
            }
        }
        for (int i = 0; i < blacklistedPrefixes.length; i++) {
            if (id.startsWith(blacklistedPrefixes[i])) {
                return true;
            }
        }
        for (int i = 0; i < blacklistedSuffixes.length; i++) {
            if (id.endsWith(blacklistedSuffixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computed once in the constructor, sent to native code again after reset, and passed to
     * session and activation reports.
     */
    String uniqueId = null;
    private String appPath = null;
    /**
     * Passed as fullBenchmarks when applyServiceDegradation runs the platform benchmark.
     */
    boolean benchmarkEnabled = false;
    Context context = null;

    /**
     * Set by release and finalize; waitForSurfaceTexture, applyServiceDegradation and
     * processBeforePrepareOnMainThreadStep2 check it so that no work continues on a released
     * player.
     */
    boolean released = false;
    ServiceStatusChecker serviceStatusChecker = null;
    LVPlaybackSessionReport playbackSessionReport = null;
    /**
     * While true, handleBufferingUpdate records no intermediate "new_buffering" values; seekTo and
     * the end of applyServiceDegradation set it, and a 100% buffering update clears it, as does a
     * seek completion if no HTTP streaming info has been seen.
     */
    boolean seekPending = false;
    /**
     * Once an HTTP streaming info event has reached handleInfo with a session report present,
     * handleSeekComplete stops clearing seekPending, leaving only a 100% buffering update to clear
     * it.
     */
    boolean liveEventSeen = false;
    private PlaybackMonitor playbackMonitor = null;
    private boolean firstPrepareDone = false;
    private boolean timeshiftActive = false;
    private boolean liveSeekingEnabled = false;
    /**
     * Turned on through the "APIModeForHLSLiveSeek" custom mode and cleared by reset; only while
     * it is set do the start, pause, buffering, error, completion and seek paths update the
     * PlaybackState fields below.
     */
    boolean apiModeLiveSeek = false;
    /**
     * setPlaybackState shifts currentState into previousState, so buffering can restore the state
     * it interrupted and start can tell a pause made while playing from other pauses.
     */
    PlaybackState previousState = PlaybackState.STOPPED;
    PlaybackState currentState = PlaybackState.STOPPED;
    /**
     * Wall-clock milliseconds at which a pause or a buffering stall began, or 0 once playback
     * resumes.
     */
    long bufferingStartTime = 0;
    /**
     * Milliseconds spent paused or buffering since the last seek completion, subtracted from
     * timeshiftOffset when reporting positions.
     */
    int pausedDuration = 0;
    /**
     * Offset of the playback position from the start of the live seeking window, taken at the last
     * updateLiveSeekWindow or start.
     */
    int timeshiftOffset = 0;
    private int currentPosition = 0;
    private int[] liveSeekingWindow;

    // -1 means not set
    private int softwareMaxBitrate = -1;
    /**
     * With softwareMaxBitrate, -1 makes applyDeviceAdaptation ask LVDeviceAdaptation for a value;
     * once filled, the value is kept across reset.
     */
    private int hardwareMaxBitrate = -1;

    /**
     * prepare waits on this lock after posting the prepare message and returns only when another
     * thread calls notify on it or the wait is interrupted.
     */
    Object prepareLock = new Object();
    /**
     * waitForSurfaceTexture waits on this lock in 100 ms steps; a notify on it only shortens a
     * step, since the loop re-checks availability itself.
     */
    Object surfaceLock = new Object();

    /**
     * Bound to the main looper by the Context constructor, which throws if it cannot be built, so
     * such a player always has one; reset clears its pending messages.
     */
    LVMediaPlayer$MessageHandler eventHandler;

    private String audioTrack = null;

    /**
     * Both start at -1; release overwrites them with stored preference values, using -2 when a key
     * is absent, and compares them with the native experience metrics.
     */
    private int failBufferCount = -1;
    private int successBufferCount = -1;

    private static native boolean _getFlagEnabled(int flagCode);

    /**
     * Codes passed to _getFlagEnabled; when the flagDisableMaxHeight flag is enabled,
     * applyDeviceAdaptation sends -1 instead of a playable height limit.
     */
    private static int flagFirst = 1;
    private static int flagDisableMaxHeight = 2;

    /**
     * Listener fields are all cleared by release.
     */
    OnPreparedListener onPreparedListener;
    OnCompletionListener onCompletionListener;
    OnBufferingUpdateListener onBufferingUpdateListener;
    OnDownloadUpdateListener onDownloadUpdateListener;
    OnSeekCompleteListener onSeekCompleteListener;
    OnVideoSizeChangedListener onVideoSizeChangedListener;
    OnErrorListener onErrorListener;
    OnInfoListener onInfoListener;

    // used by the native code
    private int mListenerContext;
    int mNativeContext;

    /**
     * May hold a view that was only stored because systemInfoReady was false; the full surface
     * setup happens on a later setVideoViewForSurfaceType call.
     */
    LVSurfaceView videoView;
    private LVSurfaceViewDefault mVideoViewDefault;
    private Surface mSurface;
    /**
     * SurfaceTexture taken from the view's media codec TextureView; while it is non-null,
     * attaching a view reuses it through addMediaCodecView instead of wrapping a new Surface.
     */
    Object mSurfaceTextureMediaCodec = null;
    private int mNativeWindow = 0;
    private int mNativeTexture = 0;
    private int mNativeSurface = 0;
    /**
     * Created by setWakeMode as a non-reference-counted lock; setWakeLockHeld acquires or releases
     * it when its held state differs from the one asked for.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * refreshKeepScreenOn keeps the view's screen on only when screenOn and wakeHeld are both
     * true, so playing without setScreenOnWhilePlaying(true) does not keep it on.
     */
    private boolean screenOn;
    private boolean wakeHeld;

    private int subtitleFormat = -1;

    /**
     * Filled lazily from LVSystemInfoRetriever and refreshed by applyServiceDegradation, which
     * then sets systemInfoReady; reset clears only the flag, so the next attach just stores the
     * view until systemInfoReady is set again.
     */
    LVSystemInfo systemInfo = null;
    private int displayMode = 0; // Fit
    boolean systemInfoReady = false;
    /**
     * Looked up in the constructor in the order rebuildGLRendering, addMediaCodecView,
     * setVideoPixelAspectRatio, createSurfacePlayer, reconfigureSurfaceLayouts; if one lookup
     * throws, that field and every later one stay null.
     */
    private Method rebuildGlRenderingMethod;
    private Method surfaceSessionMethod;
    Method videoPixelAspectRatioMethod;
    Method createSurfacePlayerMethod;
    Method reconfigureLayoutsMethod;

    /**
     * -1 means unset; the minimum and maximum setters move typicalBitrate into range only when
     * both values are non-negative.
     */
    private int typicalBitrate = -1;
    private int maximumBitrate = -1;
    private int minimumBitrate = -1;

    /**
     * Set by setDataSource(String) and by the http or https path with headers;
     * applyServiceDegradation checks it for a loopback address.
     */
    String dataSourcePath;

    String logTag;

    /**
     * Builds a player from a raw resource and prepares it synchronously, returning null on any
     * caught failure. Because prepare throws IllegalStateException on the main looper thread and
     * that exception is caught, calling this from the main thread always ends with the player
     * released and null returned.
     */
    public static LVMediaPlayer create(Context context, int resid) {
        Object[] args = {context, resid};
        LVMediaPlayer mp = null;
        try {
            // The retry after a SecurityException builds the player with LVMediaPlayer(Context) again;
            // a player that cannot be built gives null.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            // Null means the resource cannot be opened as a descriptor, and the method returns
            // before any player is built.
            if (afd == null) return null;

            try {
                mp = new LVMediaPlayer(context);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, before prepare, whether or
                // not setDataSource threw.
                afd.close();
            }
            mp.prepare();
            return mp;
        } catch (IOException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (IllegalStateException ex) {
        } catch (SecurityException ex) {

            try {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
                if (afd == null) return null;

                try {
                    mp = new LVMediaPlayer(context);
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
                mp.prepare();
                return mp;
            } catch (IOException ex2) {
            } catch (IllegalArgumentException ex2) {
            } catch (IllegalStateException ex2) {
            } catch (SecurityException ex2) {
            }
        }

        // mp is null only if the constructor itself threw; otherwise the half-built player is
        // released before returning null.
        if (mp != null) mp.release();
        return null;
    }

    public static LVMediaPlayer create(Context context, Uri uri) {
        Object[] args = {context, uri};
        return LVMediaPlayer.create(context, uri, (LVSurfaceView) null);
    }

    /**
     * Builds, attaches and synchronously prepares a player for a Uri, returning null on any caught
     * failure; as with the resource factory, prepare throws on the main thread, so this must run
     * on a worker thread to return a player. The AudioManager kept here is static and serves
     * setVolume on every player.
     */
    public static LVMediaPlayer create(Context context, Uri uri, LVSurfaceView surface) {
        Object[] args = {context, uri, surface};
        // retain an AudioManager instance for setVolume()
        audioManager = (AudioManager) context.getApplicationContext().getSystemService
                (Context.AUDIO_SERVICE);
        LVMediaPlayer mp = null;
        try {
            mp = new LVMediaPlayer(context);
            mp.setDataSource(context, uri);
            // Codec type 0 is CODECS_TYPE_DEFAULT; since systemInfoReady is still false on a new
            // player, this call only stores the view.
            if (null != surface) mp.setVideoViewForSurfaceType(surface, 0);
            mp.prepare();
            return mp;
        } catch (IOException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (IllegalStateException ex) {
        } catch (SecurityException ex) {

            try {
                mp = new LVMediaPlayer(context);
                mp.setDataSource(context, uri);
                if (null != surface) mp.setVideoViewForSurfaceType(surface, 0);
                mp.prepare();
                return mp;
            } catch (IOException ex2) {
            } catch (IllegalArgumentException ex2) {
            } catch (IllegalStateException ex2) {
            } catch (SecurityException ex2) {
            }
        }

        if (mp != null) mp.release();
        return null;
    }

    /**
     * Leaves every field at its default, including a null eventHandler and no native setup.
     */
    private LVMediaPlayer() {
    }

    /**
     * Order matters: the handler and reflective links come first, native_setup must precede every
     * native configuration call, and the application path, identifier, licence and device
     * adaptation are then pushed to native code. A null context would already fail at
     * getApplicationInfo, so the later null check never sees one.
     */
    public LVMediaPlayer(Context context) {

        logTag = new String("LVMediaPlayer#" + (instanceCounter++));
        // Registered before any step that can throw, and removed only by release or finalize.
        activePlayers.add(this);
        (new Object[1])[0] = context;

        // events are handled on the main looper
        Looper looper;
        // Events are posted to the main looper, so listeners run on the UI thread; without a main
        // looper the constructor throws IllegalStateException.
        if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new LVMediaPlayer$MessageHandler(this, this, looper, logTag + "$EventHandler");
        } else {
            eventHandler = null;
        }
        if (eventHandler == null) {
            throw new IllegalStateException();
        }

        // reflective access to the video surface internals
        try {
            // Private LVSurfaceView methods are reached by reflection; setAccessible lets them be
            // invoked from this package.
            rebuildGlRenderingMethod = LVSurfaceView.class.getDeclaredMethod(
                    "rebuildGLRendering", Handler.class);
            rebuildGlRenderingMethod.setAccessible(true);

            surfaceSessionMethod = LVSurfaceView.class.getDeclaredMethod("addMediaCodecView", Handler.class, Object.class);
            if (null != surfaceSessionMethod) {
                surfaceSessionMethod.setAccessible(true);
            }

            videoPixelAspectRatioMethod = LVSurfaceView.class.getDeclaredMethod("setVideoPixelAspectRatio", float.class);
            if (null != videoPixelAspectRatioMethod) {
                videoPixelAspectRatioMethod.setAccessible(true);
            }

            createSurfacePlayerMethod = LVSurfaceView.class.getDeclaredMethod("createSurfacePlayer", int.class, Handler.class);
            if (null != createSurfacePlayerMethod) {
                createSurfacePlayerMethod.setAccessible(true);
            }

            reconfigureLayoutsMethod = LVSurfaceView.class.getDeclaredMethod("reconfigureSurfaceLayouts", boolean.class);
            if (null != reconfigureLayoutsMethod) {
                reconfigureLayoutsMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error creating internal links for surface handling");
        }

        if (null == systemInfo) {
            systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
        }

        playbackMonitor = new PlaybackMonitor();
        // The player is handed to native code only as a WeakReference, which postEventFromNative
        // dereferences, so events for a collected player are dropped.
        native_setup(new WeakReference<LVMediaPlayer>(this), context.getApplicationInfo().dataDir);
        // Multithread decoding is turned off when the platform analyser reports no support; reset
        // repeats this because it reconfigures the native player.
        if (!LVPlatformAnalyzer.isMultithreadDecodingSupported()) {
            forceMultithreadDecoding(false);
        }

        // Stored after native_setup; setDataSource, DRM path resolution, the offline database copy
        // and the static helpers read this field.
        this.context = context;

        if (null != context) {
            File appfolder = context.getFilesDir();
            if (null != appfolder) {
                appPath = appfolder.getAbsolutePath();

                (new Object[1])[0] = appPath;
                _setApplicationPath(appPath);
            }

            // The identifier is computed from telephony, secure settings or Wi-Fi and sent to
            // native code immediately; reset sends the same stored value again.
            uniqueId = getUniqueIdentifier(context);
            setUniqueIdentifier(uniqueId);

            // The licence is copied before its path is sent; if the copy failed, licencePath may
            // still be null when passed.
            copyLicenceToAppFolder(context);
            _setLicencePath(licencePath);

            // Needs native_setup to have run, since it ends in a native call with the bitrate and
            // height limits.
            applyDeviceAdaptation(context);

            // service status
            serviceStatusChecker = new ServiceStatusChecker(this.context);
        }


        // Builds the shared library file name from the loader's base name, for example base name
        // "foo" gives "libfoo.so".
        _setHwCodecsLibraryName("lib" + LVLibraryLoader.getLibraryName() + ".so");

        // Loads the SDK version, customer and expiration once per process, copying the licence
        // again if needed.
        ensureSdkInfo(context);

    }

    private native int _getCurrentPosition();

    /**
     * Takes the native position directly, bypassing the window-relative getCurrentPosition. For a
     * position of 95000 and a window of [60000, 120000], timeshiftOffset becomes 35000; with no
     * window, timeshiftOffset keeps its old value.
     */
    final void updateLiveSeekWindow() {
        currentPosition = _getCurrentPosition();

        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
        if (liveSeekingWindow != null) {
            timeshiftOffset = currentPosition - liveSeekingWindow[0];
        }
    }

    /**
     * Replaces the cached window, which becomes null when native code reports none or reports [0,
     * 0].
     */
    final void refreshLiveSeekWindow() {
        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
    }

    /**
     * Does nothing without a view, so a view attached later only gets the flag when
     * refreshKeepScreenOn runs again, as it does at the end of setVideoViewForSurfaceType.
     */
    private void refreshKeepScreenOn() {
        // keep the screen on only while the wake lock is held and screen-on is requested
        if (videoView != null) {
            videoView.setKeepScreenOn(screenOn && wakeHeld);
        }
    }

    /**
     * Central attach and detach path for video output. A non-null view is stored, and once
     * systemInfoReady is set it is wired to the GL renderer, the media codec texture, or both,
     * depending on mediaPlayerCodecs. A null view clears the surface fields chosen by the same
     * codec type and tells native code to drop its surface.
     */
    private void setVideoViewForSurfaceType(LVSurfaceView lvSurface, int mediaPlayerCodecs) {
        Object[] args = {lvSurface, mediaPlayerCodecs};
        boolean notifyNewVideo = false;

        if (null == systemInfo) {
            systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
        }

        // Until applyServiceDegradation has pushed system info to native code, the view is only
        // stored; a later call with the same view performs the setup.
        if (!systemInfoReady) {
            videoView = lvSurface;
            return;
        }

        if (null != lvSurface) {
            new StringBuilder("setVideoViewForSurfaceType - surface valid: ").append(lvSurface.isSurfaceValid());
            lvSurface.isSurfaceValid();
            videoView = lvSurface;

            // For views where isAmlogicSurfaceViewSelected is true, no GL or texture setup is done
            // here; only the keep-screen-on flag is refreshed.
            if (videoView.isAmlogicSurfaceViewSelected()) {
                refreshKeepScreenOn();
                return;
            }

            // GL path: if the surface is already valid and has a GL view, that view is kept and
            // native code is told about the new surface; otherwise rebuildGLRendering is invoked
            // and native code is not told yet.
            if (CODECS_TYPE_DEFAULT == mediaPlayerCodecs ||
                    CODECS_TYPE_HW_MC_TU == mediaPlayerCodecs) {
                /*
                If the surface is already valid, the GL renderer is attached directly;
                otherwise the GL rendering is rebuilt on the surface
                */
                if (lvSurface.isSurfaceValid() && lvSurface.getGLSurfaceView() != null) {
                    // The renderer-deleted listener lets the player react when this GL renderer
                    // goes away.
                    mVideoViewDefault = videoView.getGLSurfaceView();

                    mVideoViewDefault.setRendererDeletedListener(new SurfaceCallback(this));
                    notifyNewVideo = true;
                } else {
                    try {
                        // Failures of the reflective call are only logged, so the attach goes on
                        // without a rebuilt renderer.
                        rebuildGlRenderingMethod.invoke(lvSurface, eventHandler);
                    } catch (IllegalAccessException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType - error: " + e.getLocalizedMessage());
                    } catch (IllegalArgumentException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType - error: " + e.getLocalizedMessage());
                    } catch (InvocationTargetException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType - error: " + e.getLocalizedMessage());
                    }
                }
            }


            // Texture path needs media codec tunnelling enabled and Android 4.1 (JELLY_BEAN) or
            // later, and applies to codec types DEFAULT and HW_MC_NT.
            if ((CODECS_TYPE_DEFAULT == mediaPlayerCodecs || CODECS_TYPE_HW_MC_NT == mediaPlayerCodecs)
                    && LVSystemInfoRetriever.isMediaCodecTunnelingEnabled(context)
                    && android.os.Build.VERSION_CODES.JELLY_BEAN <= systemInfo.androidVersion) {
                // An existing SurfaceTexture is handed to the new view through addMediaCodecView,
                // and native code is not told about a new surface in this branch.
                if (mSurfaceTextureMediaCodec != null) {
                    try {
                        surfaceSessionMethod.invoke(lvSurface, eventHandler, mSurfaceTextureMediaCodec);
                    } catch (IllegalAccessException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType IllegalAccessException");
                    } catch (IllegalArgumentException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType IllegalArgumentException");
                    } catch (InvocationTargetException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType InvocationTargetException");
                    } catch (NullPointerException e) {
                        Log.e(logTag, "setVideoViewForSurfaceType NullPointerException");
                    }
                } else {
                    // First attach on this path: the view's TextureView texture is kept and
                    // wrapped in a new Surface, and native code is told about the new surface
                    // below.
                    mSurfaceTextureMediaCodec = ((TextureView) lvSurface.getMediaCodecSurfaceView()).getSurfaceTexture();
                    mSurface = new Surface((SurfaceTexture) mSurfaceTextureMediaCodec);
                    videoView = lvSurface;
                    notifyNewVideo = true;
                }
            }

            // Native code learns of the surface only when a usable GL view or a new texture was
            // attached in this call.
            if (notifyNewVideo) {
                _setVideoSurface(systemInfo);
            }

            // Applies the stored display mode to the new view so its aspect matches the last
            // chosen mode.
            changeDisplayMode(displayMode);
        } else {
            // Detach path; nothing happens when no view was attached.
            if (videoView != null) {
                if (videoView.isAmlogicSurfaceViewSelected()) {
                    refreshKeepScreenOn();
                    videoView = null;
                    return;
                }
                videoView = null;

                // The stored texture is dropped only when the codec type could have used it, and
                // the GL view only when the codec type could have used GL, while the Surface is
                // cleared in every case.
                if (LVSystemInfoRetriever.isMediaCodecTunnelingEnabled(context) &&
                        (CODECS_TYPE_DEFAULT == mediaPlayerCodecs ||
                                CODECS_TYPE_HW_MC_NT == mediaPlayerCodecs)) {
                    // only delete the texture or the GL view depending on the media codecs
                    mSurfaceTextureMediaCodec = null;
                }
                if (CODECS_TYPE_DEFAULT == mediaPlayerCodecs ||
                        CODECS_TYPE_HW_MC_TU == mediaPlayerCodecs) {
                    mVideoViewDefault = null;
                }
                mSurface = null;

                // always detach the codecs, whatever surface is used
                _setVideoSurface(systemInfo);
            }
        }
        // Runs for every non-returning path so the keep-screen-on flag follows the new view, or
        // lack of one.
        refreshKeepScreenOn();
    }

    /**
     * Returns false only when the player is released; otherwise it returns true, even after a
     * timeout or interrupt. On Android 4.1 or later with a media codec TextureView, it polls
     * isAvailable up to 50 times with 100 ms waits, at most about 5 seconds.
     */
    final boolean waitForSurfaceTexture() {
        // waits until the media codec texture view is available
        if (true == released) {
            return false;
        }
        if (android.os.Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            if (null != videoView) {
                TextureView tv = (TextureView) videoView.getMediaCodecSurfaceView();
                if (null != tv) {
                    int timeOut = 0;
                    int timeOutMax = 50;
                    int timeOutInterval = 100; // ms, max = 5 s
                    synchronized (surfaceLock) {
                        try {
                            while (!tv.isAvailable()) {
                                if (timeOut >= timeOutMax) {
                                    break;
                                }
                                surfaceLock.wait(timeOutInterval);
                                timeOut++;
                            }
                            if (timeOutMax <= timeOut) {
                                Log.e("LVMediaPlayer", "processBeforePrepareOnSecondaryThread2 the surface texture is not available after timeout");
                            }
                        } catch (InterruptedException e) {
                            Log.e("LVMediaPlayer", "processBeforePrepareOnSecondaryThread2 received InterruptedException" + e);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Always moves the old current state into previousState. For example PLAYING then BUFFERING
     * leaves previous PLAYING, and restoring previous afterwards gives current PLAYING and
     * previous BUFFERING.
     */
    private void setPlaybackState(PlaybackState newState) {
        previousState = currentState;
        currentState = newState;
    }

    /**
     * wakeHeld is recorded even when no wake lock exists, so the keep-screen-on flag still follows
     * start, pause, stop and release.
     */
    private void setWakeLockHeld(boolean enabled) {
        if (wakeLock != null) {
            if (enabled && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!enabled && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        this.wakeHeld = enabled;
        refreshKeepScreenOn();
    }

    /**
     * Static and synchronized, so at most one benchmark runs at a time across all players. A stale
     * benchmark deletes Experience.txt first; then, if stale or forced, the native benchmark runs
     * unless other players exist and stopApps is false, and success stores the app version, OS
     * signature and SDK version that make isPlatformBenchmarkUpToDate return true.
     */
    static synchronized boolean runBenchmarkInternal(final Context context, final boolean force, final boolean stopApps, boolean fullBenchmarks) {
        boolean result = true;

        boolean pfUpToDate = isPlatformBenchmarkUpToDate(context);

        if (!pfUpToDate) {
            File appfolder = context.getFilesDir();
            if (null != appfolder) {
                new File(appfolder.getAbsolutePath() + "/Experience.txt").delete();
            }
        }

        if (!pfUpToDate || force) {
            int numberOfActivePlayers = activePlayers.size();

            // With stopApps false, any registered player, including one not playing, makes the
            // call return false without running anything.
            if (!stopApps && numberOfActivePlayers > 0) {
                // other players are running
                result = false;
            } else {
                File appfolder = context.getFilesDir();
                if (null != appfolder) {
                    String libName = "lib" + LVLibraryLoader.getLibraryName() + ".so";
                    String appFolderPath = appfolder.getAbsolutePath();
                    LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
                    // The benchmark gets the library name, the application folder with a trailing
                    // slash, the screen size and the fullBenchmarks flag.
                    if (false == _runPlatformBenchmark(libName, (appFolderPath + "/"), systemInfo.screenWidth, systemInfo.screenHeight, fullBenchmarks)) {
                        Log.e("LVMediaPlayer", "runPlatformBenchmarkInternal - error when executing the benchmark!");
                        result = false;
                    } else {
                        // These three values are exactly what isPlatformBenchmarkUpToDate
                        // compares; commit writes them synchronously.
                        SharedPreferences.Editor editor = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).edit();
                        int appVer = getAppVersionCode(context);
                        String osSig = getOsSignature();
                        editor.putInt("lastAppVersionCode", appVer);
                        editor.putString("lastOSSignature", osSig);
                        editor.putString("lastSDKVersion", getSdkVersion(context));
                        editor.commit();
                    }
                } else {
                    Log.e("LVMediaPlayer", "runPlatformBenchmarkInternal - error when opening files directory");
                    result = false;
                }
            }
        }
        return result;
    }

    final native int isRooted();

    protected static String getSdkCustomer(final Context context) {
        ensureSdkInfo(context);

        return mSDKCustomerStatic;
    }

    public static int getSDKExpirationTime(final Context context) {
        ensureSdkInfo(context);

        return mSDKExpirationTimeStatic;
    }

    /**
     * Calls native code only while the version is still null, so a failed load is retried on each
     * later call.
     */
    private static void ensureSdkInfo(final Context context) {
        if (null == mSDKVersionStatic) {
            copyLicenceToAppFolder(context);
            _getSDKInfo(licencePath);
        }
    }

    /**
     * Trims the native version string in place, so later readers of mSDKVersionStatic also see the
     * trimmed form; may return null if native code supplied no version.
     */
    public static String getSdkVersion(final Context context) {
        ensureSdkInfo(context);

        if (null != mSDKVersionStatic) {
            mSDKVersionStatic = mSDKVersionStatic.trim();
        }
        return mSDKVersionStatic;
    }

    /**
     * Tries the telephony device ID, then ANDROID_ID on API 9 or later, then the Wi-Fi MAC address
     * while Wi-Fi is connected and enabled, skipping any value isBlacklistedId rejects. A result
     * shorter than 18 characters gets a zero-padded prefix to 28 characters, and with no source at
     * all a fixed "not set" identifier is returned.
     */
    public static String getUniqueIdentifier(Context context) {
        String uniqueIdentifier = null;
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (deviceId != null && isBlacklistedId(deviceId)) {
            deviceId = null;
        }
        // When the device ID was usable, short-circuiting skips ANDROID_ID and the else branch
        // keeps the device ID. When ANDROID_ID is read but rejected, the empty branch leaves
        // uniqueIdentifier null for the Wi-Fi fallback. When it is accepted, the else branch takes
        // it.
        if (deviceId == null && Build.VERSION.SDK_INT >= 9
                && (deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) != null
                && isBlacklistedId(deviceId)) {
        } else {
            uniqueIdentifier = deviceId;
        }

        // fall back to the Wi-Fi MAC address
        if (uniqueIdentifier == null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    uniqueIdentifier = wifiManager.getConnectionInfo().getMacAddress();
                }
            }
        }

        // pad short identifiers with zeros after the prefix up to 28 characters
        if (uniqueIdentifier != null) {
            // The prefix is 10 characters. A 15-character ID gives 25, so 3 zeros are added and
            // the result has 28 characters; a 17-character MAC gets one zero. An ID of 18 or more
            // characters is returned with no prefix at all.
            String prefix = "XYZ_SW_ID_";
            int prefixLength = "XYZ_SW_ID_".length();
            int idLength = uniqueIdentifier.length();
            if (prefixLength + idLength < 28) {
                int padding = 28 - (prefixLength + idLength);
                for (int i = 0; i < padding; i++) {
                    prefix = prefix + "0";
                }
                uniqueIdentifier = prefix + uniqueIdentifier;
            }
        }

        if (uniqueIdentifier == null) {
            Log.e("LVMediaPlayer", "Cannot generate Unique ID, try turning on Wifi");
            uniqueIdentifier = "XYZ_SW_ID_not_set";
        }
        return uniqueIdentifier;
    }

    /**
     * Up to date only when the stored app version code, OS signature (case-insensitive) and SDK
     * version all match the current ones. The defaults -1 and "" mean no benchmark was recorded,
     * and a null current SDK version never equals the stored string, so that case always reads as
     * stale.
     */
    public static boolean isPlatformBenchmarkUpToDate(final Context context) {
        (new Object[1])[0] = context;

        boolean appVersionDiffers = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getInt("lastAppVersionCode", -1) != getAppVersionCode(context);
        boolean osSignatureDiffers = !context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastOSSignature", "").equalsIgnoreCase(getOsSignature());
        boolean sdkVersionDiffers = !context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastSDKVersion", "").equals(getSdkVersion(context));

        return !appVersionDiffers && !osSignatureDiffers && !sdkVersionDiffers;
    }

    /**
     * Returns 0 when the package cannot be found, which never equals the stored default of -1.
     */
    private static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            String packageName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Concatenates release, incremental build and API level with no separator; for example
     * "4.4.2", "B12" and 19 give "4.4.2B1219".
     */
    private static String getOsSignature() {
        return new String(Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT);
    }

    /**
     * Never stops other players, so it returns false while any player is registered, unless the
     * benchmark is already up to date and force is false.
     */
    public static synchronized boolean runPlatformBenchmark(final Context context, final boolean force) {
        return runBenchmarkInternal(context, force, false, false);
    }

    public static synchronized boolean runPlatformBenchmark(final Context context, final boolean force, boolean fullBenchmarks) {
        return runBenchmarkInternal(context, force, false, fullBenchmarks);
    }

    /**
     * Copies an asset database to FaasDbOfflineCopy.zip in the files folder, overwriting any
     * earlier copy, and returns the copy's path. Non-asset paths and failed copies return the
     * input path. It uses the player's context field, so it needs a player built with a context.
     */
    private String copyFaasOfflineDb(String dbPath) {
        String dbCopyPath = dbPath;
        if (null != dbPath && dbPath.contains("/android_asset/")) {
            String dataFile = dbPath.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");

            File appfolder = context.getFilesDir();

            // copy the asset to the Phone
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open(dataFile);
                String outPath = appfolder.getAbsolutePath() + "/FaasDbOfflineCopy.zip";
                File outFile = new File(outPath);
                OutputStream out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                dbCopyPath = outPath;
            } catch (IOException e) {
                Log.e("LVMediaPlayer", "getFaasOfflineDbPath error when copying DB");
            }
        }
        return dbCopyPath;
    }

    /**
     * Copies the licence asset only when no path is recorded or the recorded file no longer
     * exists; on failure licencePath keeps its previous value, possibly null.
     */
    private static void copyLicenceToAppFolder(Context context) {
        if (null != context && (null == licencePath || !new File(licencePath).exists())) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open("quickplayer.lic");
                String outPath = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
                File outFile = new File(outPath);
                OutputStream out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                licencePath = outPath;
            } catch (IOException e) {
                Log.e("LVMediaPlayer", "copyLicenceInAppFolder error when copying licence => the default SDK configuration will be used.");
            }
        }
    }

    /**
     * Fills missing software and hardware bitrate limits from LVDeviceAdaptation, then picks the
     * playable height. With the flag off, a screen height of 1080 gives 1080, while 600 gives the
     * minimum of 640; with the flag on, -1 is sent.
     */
    private void applyDeviceAdaptation(Context context) {
        if (0 > softwareMaxBitrate) {
            softwareMaxBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, false);
        }
        if (0 > hardwareMaxBitrate) {
            hardwareMaxBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, true);
        }

        boolean isMaxHeightDisabled = _getFlagEnabled(flagDisableMaxHeight);
        int maxPlayableHeight = -1;
        if (true != isMaxHeightDisabled) {
            LVSystemInfo deviceInfo = LVSystemInfoRetriever.getSystemInfo(context);
            int maxHeight = 640;
            if (720 <= (deviceInfo.screenHeight)) {
                // accept device's display height as max height
                maxHeight = deviceInfo.screenHeight;
            }
            maxPlayableHeight = maxHeight;
        }

        _setDeviceAdaptationParameters(softwareMaxBitrate, hardwareMaxBitrate, maxPlayableHeight);
    }

    /**
     * Pauses, logs and sends the current session, then drops it, so a second call does nothing;
     * release, reset and finalize all call it.
     */
    private void releaseSession() {
        if (playbackSessionReport != null) {
            playbackSessionReport.pauseSession();
            playbackSessionReport.displayCurrentData();
            SessionReporter.reportSession(playbackSessionReport, serviceStatusChecker.getStatusCode(), uniqueId, mSDKVersionStatic);
            playbackSessionReport = null;
        }
    }

    @Override
    public int getVideoHeight() {
        return native_getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return native_getVideoWidth();
    }

    public boolean isHttpStreamingAlternateAudioOnly() {
        return _isHttpStreamingAlternateAudioOnly();
    }

    public int getHttpStreamingCurrentBitrate() {
        return _getHttpStreamingCurrentBitrate();
    }

    public int getHttpStreamingAlternateBitrate() {
        return _getHttpStreamingAlternateBitrate();
    }

    /**
     * A native window of exactly [0, 0] is turned into null, so callers can treat null as no live
     * window; any other array is returned as is.
     */
    public int[] getHttpStreamingLiveSeekingWindow() {
        int[] liveSeekingWindow = _getHttpStreamingLiveSeekingWindow();
        if (null != liveSeekingWindow) {
            if (2 == liveSeekingWindow.length &&
                    0 == liveSeekingWindow[0] &&
                    0 == liveSeekingWindow[1]) {
                liveSeekingWindow = null;
            }
        }
        return liveSeekingWindow;
    }

    /**
     * Returns null when native code reports no ID3 data; otherwise a direct buffer of the reported
     * size is filled by native code and returned with position 0.
     */
    public ByteBuffer getHttpStreamingMetadataId3() {
        int size = _getHttpStreamingMetadataId3Size();
        ByteBuffer request;

        if (0 >= size) {
            request = null;
        } else {
            request = ByteBuffer.allocateDirect(size);
            if (null != request) {
                _getHttpStreamingMetadataId3(request, size);
            }
        }

        return request;
    }

    /**
     * Stored first so the minimum and maximum setters can later clamp it.
     */
    public void setHttpStreamingTypicalBitrate(int typicalBitrate) {
        (new Object[1])[0] = typicalBitrate;
        this.typicalBitrate = typicalBitrate;
        _setHttpStreamingTypicalBitrate(this.typicalBitrate);
    }

    public int getExperienceMetricsFail() {
        return _getExperienceMetricsFail();
    }

    public int getExperienceMetricsSuccess() {
        return _getExperienceMetricsSuccess();
    }

    // Authentication
    public void setSSLClientCert(String certPath, int certificateType, String keyPath, int keyType) {
        Object[] args = new Object[4];
        args[0] = certPath;
        args[1] = certificateType;
        args[2] = keyPath;
        args[3] = keyType;
        _setSSLClientCert(certPath, certificateType, keyPath, keyType);
    }

    public void setSSLCACert(String certPath, int certType) {
        Object[] args = new Object[2];
        args[0] = certPath;
        args[1] = certType;
        _setSSLCACert(certPath, certType);
    }

    public void setProxyType(int type) {
        (new Object[1])[0] = type;
        _setProxyType(type);
    }

    public void setProxyPort(int port) {
        (new Object[1])[0] = port;
        _setProxyPort(port);
    }

    public void setVerimatrixBootAddress(String addressAndPort) {
        (new Object[1])[0] = addressAndPort;
        _setVerimatrixBootAddress(addressAndPort);
    }

    public void setVerimatrixCompanyName(String name) {
        (new Object[1])[0] = name;
        _setVerimatrixCompanyName(name);
    }

    public void setProxyUrl(String proxyUrl) {
        (new Object[1])[0] = proxyUrl;
        _setProxyUrl(proxyUrl);
    }

    public void setHttpAuthentication(String login, String password) {
        Object[] args = {login, password};
        _setHttpAuthentication(login, password);
    }

    public void setHttpCustomHeader(String header) {
        (new Object[1])[0] = header;
        _setHttpCustomHeader(header);
    }

    public void setHttpStreamingEventPlaylistEnabled(boolean enabled) {
        (new Object[1])[0] = enabled;
        _setHttpStreamingEventPlaylistEnabled(enabled);
    }

    /**
     * A non-negative minimum above a non-negative typical bitrate raises the typical one; with
     * typical 500000 and minimum 800000, typical becomes 800000 and both are sent. A negative
     * minimum is stored but not sent, and an unset typical bitrate of -1 is never adjusted.
     */
    public void setHttpStreamingMinimumBitrate(int bitrate) {
        (new Object[1])[0] = bitrate;
        this.minimumBitrate = bitrate;
        if (typicalBitrate < this.minimumBitrate && 0 <= this.minimumBitrate && 0 <= typicalBitrate) {
            typicalBitrate = this.minimumBitrate;
            _setHttpStreamingTypicalBitrate(typicalBitrate);
        }
        if (0 <= this.minimumBitrate) {
            _setHttpStreamingMinimumBitrate(this.minimumBitrate);
        }
    }

    /**
     * Mirror of the minimum setter: with typical 2000000 and maximum 1500000, typical drops to
     * 1500000 and both values are sent; a negative maximum is stored but not sent.
     */
    public void setHttpStreamingMaximumBitrate(int bitrate) {
        (new Object[1])[0] = bitrate;
        this.maximumBitrate = bitrate;
        if (typicalBitrate > this.maximumBitrate && 0 <= this.maximumBitrate && 0 <= typicalBitrate) {
            typicalBitrate = this.maximumBitrate;
            _setHttpStreamingTypicalBitrate(typicalBitrate);
        }
        if (0 <= this.maximumBitrate) {
            _setHttpStreamingMaximumBitrate(this.maximumBitrate);
        }
    }

    public void setHttpStreamingMetadataId3Enabled(boolean enable) {
        (new Object[1])[0] = enable;
        _setHttpStreamingMetadataId3Enabled(enable);
    }

    /**
     * The stored flag, together with apiModeLiveSeek, decides whether getCurrentPosition and
     * seekTo use window-relative times.
     */
    public void setHttpStreamingLiveSeekingEnabled(boolean enabled) {
        (new Object[1])[0] = enabled;
        liveSeekingEnabled = enabled;
        _setHttpStreamingLiveSeekingEnabled(enabled);
    }

    public void setUserAgent(String useragent) {
        (new Object[1])[0] = useragent;
        _setUserAgent(useragent);
    }

    public void setCookie(String cookie) {
        (new Object[1])[0] = cookie;
        _setCookie(cookie);
    }

    public void setUniqueIdentifier(String identifier) {
        (new Object[1])[0] = identifier;
        _setDeviceUniqueIdentifier(identifier);
    }

    /**
     * Four keys are handled in Java and every other key is forwarded to native code with its
     * value. "AdaptiveBitrateSensitivity" selects network mode 1 only when its Integer value is 1,
     * "ZeroLagAlternateSwicthDemo" selects mode 2 whatever its value, "APIModeForHLSLiveSeek"
     * turns live-seek mode on exactly for 1, and "FaasOfflineMode" takes a String path that is
     * copied out of assets when needed.
     */
    public void setCustomMode(Map map) {
        (new Object[1])[0] = map;
        if (map != null) {
            for (String key : (Set<String>) map.keySet()) {
                if (key.equals("AdaptiveBitrateSensitivity")) {
                    if (1 == ((Integer) map.get(key)).intValue()) {
                        _setCustomNetworkMode(1);
                    }
                    continue;
                }
                if (key.equals("ZeroLagAlternateSwicthDemo")) {
                    _setCustomNetworkMode(2);
                    continue;
                }
                if (key.equals("APIModeForHLSLiveSeek")) {
                    apiModeLiveSeek = 1 == ((Integer) map.get(key)).intValue();
                    continue;
                }
                if (key.equals("FaasOfflineMode")) {
                    LVFragmentationManager.setOfflineMode(copyFaasOfflineDb((String) map.get(key)));
                    continue;
                }
                _setCustomMode(key, map.get(key));
            }
        }
    }

    public native int decodeFrame(int length);

    private native void _setLooping(boolean looping);

    private native void setDataSource_2(String path, Map<String, String> headers);

    private native void _setDataSource(String path);

    @Override
    public native int getDuration();

    private final native int native_getVideoWidth();

    private final native int native_getVideoHeight();

    private final native float native_getVideoPixelAspectRatio();

    private final native void native_getFrameAt(Buffer target, int width, int height, int index);

    private final native void native_setPlaybackSpeed(String speed);

    final native void _setServiceStatus(int status);

    final native int _getVideoShieldStatus();

    public boolean canVideoExperienceBeEnabled() {
        return _canVideoExperienceBeEnabled();
    }

    public int getVideoExperienceMode() {
        return _getVideoExperienceMode();
    }

    /**
     * Packs the config in the upper bits and the quality in the low 8 bits; VIDEO_EXPERIENCE_HD
     * with quality 80 gives (1 << 8) | 80 = 336. Quality must be 0 to 100, so it always fits below
     * bit 8.
     */
    public void setVideoExperienceConfig(int videoExperienceConfig, int quality) {
        if ((VIDEO_EXPERIENCE_OFF != videoExperienceConfig &&
                VIDEO_EXPERIENCE_HD != videoExperienceConfig &&
                VIDEO_EXPERIENCE_SIDE_BY_SIDE != videoExperienceConfig) ||
                0 > quality || 100 < quality) {
            Log.e(logTag, "setVideoExperienceConfig - Invalid parameter");
            return;
        }
        int mode = (videoExperienceConfig << 8) | (quality);
        _setVideoExperienceConfig(mode);
    }

    public void setVideoExperienceMode(int videoExperienceMode) {
        (new Object[1])[0] = videoExperienceMode;
        if (VIDEO_EXPERIENCE_OFF != videoExperienceMode &&
                VIDEO_EXPERIENCE_HD != videoExperienceMode &&
                VIDEO_EXPERIENCE_SIDE_BY_SIDE != videoExperienceMode) {
            Log.e(logTag, "setVideoExperienceMode - Invalid parameter");
            return;
        }
        _setVideoExperienceMode(videoExperienceMode);
    }

    public void setVideoExperienceBenchmarkEnabled(boolean enabled) {
        (new Object[1])[0] = enabled;
        this.benchmarkEnabled = enabled;
    }

    @Override
    public native void setAudioStreamType(int type);

    /**
     * An asset folder is first replaced by the application folder holding copied certificates, so
     * native code always gets a file system path for asset sources.
     */
    public void setDRMCertificatePath(String certificatePath) {
        certificatePath = resolveAssetDrmPath(context, certificatePath);
        (new Object[1])[0] = certificatePath;
        _setDRMCertificatePath(certificatePath);
    }

    public void setDRMCustomRights(String drmRights) {
        (new Object[1])[0] = drmRights;
        _setDRMCustomRights(drmRights);
    }

    public void setMarlinDecryptorEnabled(boolean enable, boolean useNDK) {
        throw new UnsupportedOperationException();
    }

    protected void setNetworkEmulator(int networkMode) {
        _setNetworkEmulator(networkMode);
    }

    private native int getCodecsType(Object systemInfo);

    /**
     * Fills systemInfo lazily when no refresh has happened yet, then asks native code which codec
     * type applies.
     */
    public int getCodecsType() {
        if (null == systemInfo) {
            systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
        }
        return getCodecsType(systemInfo);
    }

    /**
     * Native code switches first, then the view gets the current pixel aspect ratio and the new
     * mode with the video size. The mode is stored even without a view so the next attach applies
     * it; reflection failures are only logged.
     */
    public void changeDisplayMode(int mode) {
        (new Object[1])[0] = mode;
        _changeDisplayMode(mode);

        if (videoView != null) {
            try {
                videoPixelAspectRatioMethod.invoke(videoView, getPixelAspectRatio());
            } catch (IllegalAccessException e) {
                Log.e(logTag, "changeDisplayMode IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "changeDisplayMode IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(logTag, "changeDisplayMode InvocationTargetException");
            } catch (NullPointerException e) {
                Log.e(logTag, "changeDisplayMode NullPointerException");
            }

            videoView.changeDisplayMode(mode, getVideoWidth(), getVideoHeight());
        }

        displayMode = mode;
    }

    private final native void native_setup(Object mediaplayer_this, String dataDir);

    private static final native void native_init();

    /**
     * activePlayers holds a strong reference, so the collector can finalize a player only after
     * release removed it; the calls here then repeat release's bookkeeping.
     */
    @Override
    protected void finalize() {
        released = true;
        activePlayers.remove(this);
        native_finalize();
        releaseSession();
        super.finalize();
    }

    private final native void native_finalize();

    public void forceMultithreadDecoding(boolean isAutomatic) {
        (new Object[1])[0] = isAutomatic;
        _forceMultithreadDecoding(isAutomatic);
    }

    /**
     * The cast requires native code to return an array whose runtime type is LVSubtitleTrack[];
     * null passes through.
     */
    public LVSubtitleTrack[] getSubtitleTracks() {
        Object[] trackObjects = _getSubtitleTracks();
        LVSubtitleTrack[] tracks = (LVSubtitleTrack[]) trackObjects;
        if (tracks != null) {
            new StringBuilder("getSubtitleTracks, nbTracks=").append(trackObjects.length);
        }
        return tracks;
    }

    /**
     * Resets the subtitle format and charset, then selects the first plain text track, type 1, by
     * name, which sets the charset from its language; files with no plain text track keep Cp1252.
     */
    public void openSubtitleFile(String filePath) {
        (new Object[1])[0] = filePath;
        _openSubtitleFile(filePath);

        subtitleFormat = -1;
        subtitleCharset = defaultCharset;

        LVSubtitleTrack[] subTracks = getSubtitleTracks();
        if (subTracks != null) {
            if (subTracks.length > 0) {
                for (int i = 0; i < subTracks.length; i++) {
                    // select the first plain text track
                    if (1 == subTracks[i].getSubtitleType()) {
                        setSubtitleTrack(subTracks[i].getName(), 1);
                        break;
                    }
                }
            }
        }
    }

    public void closeSubtitleFile() {
        _closeSubtitleFile();
    }

    /**
     * Native code fills the subtitle, and its format picks the decoding: 0 and 1 use the track
     * charset, 2 UTF-8, 3 UTF-16LE, others "unicode". For UTF-8 text the bytes are decoded and
     * re-encoded; an invalid lone byte such as 0xE9 becomes a 3-byte replacement character, the
     * lengths differ, and Cp1252 is used instead.
     */
    public LVSubtitle getSubtitle() throws UnsupportedEncodingException {
        String str = " --- TEST new LVSubtitle ---";
        LVSubtitle lvSubtitle = new LVSubtitle(str);

        _getSubtitle(lvSubtitle);
        subtitleFormat = lvSubtitle.getFormat();

        boolean isUTF8 = true;

        switch (subtitleFormat) {
            case 0:
            case 1:
                // text announced as UTF-8 that does not decode cleanly falls back to Cp1252
                if (subtitleCharset.equals("UTF-8")) {
                    byte[] b = lvSubtitle.getRAWText();
                    String test = new String(b, "UTF-8");
                    isUTF8 = (test.getBytes().length == b.length);
                }
                if (isUTF8) {
                    lvSubtitle.setText(lvSubtitle.getRAWText(), subtitleCharset);
                } else {
                    lvSubtitle.setText(lvSubtitle.getRAWText(), "Cp1252");
                }
                break;
            case 2:
                lvSubtitle.setText(lvSubtitle.getRAWText(), "UTF-8");
                break;
            case 3:
                lvSubtitle.setText(lvSubtitle.getRAWText(), "UTF-16LE");
                break;
            default:
                lvSubtitle.setText(lvSubtitle.getRAWText(), "unicode");
                break;
        }

        new StringBuilder("getSubtitle() : str=").append(lvSubtitle.getText());

        return lvSubtitle;
    }

    /**
     * The cast requires native code to return an array whose runtime type is LVAudioTrack[]; null
     * passes through.
     */
    public LVAudioTrack[] getAudioTracks() {
        Object[] trackObjects = _getAudioTracks();
        LVAudioTrack[] tracks = (LVAudioTrack[]) trackObjects;
        if (tracks != null)
            new StringBuilder("getAudioTracks, ").append(trackObjects.length);
        return tracks;
    }

    /**
     * Outside live-seek mode, or with no live window, the native position is returned. Otherwise,
     * playing gives timeshiftOffset minus pausedDuration, e.g. 35000 - 5000 = 30000. Paused or
     * buffering also subtracts the time since the stall began, so 2000 ms later it gives 28000.
     * Stopped gives 0.
     */
    @Override
    public int getCurrentPosition() {
        int position;
        if (apiModeLiveSeek) {
            refreshLiveSeekWindow();
            if (liveSeekingEnabled && liveSeekingWindow != null) {
                // position relative to the start of the live seeking window
                switch (currentState) {
                    case PAUSED:
                    case BUFFERING:
                        position = (int) (timeshiftOffset - pausedDuration - (System.currentTimeMillis() - bufferingStartTime));
                        break;
                    case PLAYING:
                        position = timeshiftOffset - pausedDuration;
                        break;
                    default:
                        position = 0;
                        break;
                }
            } else {
                position = _getCurrentPosition();
            }
        } else {
            position = _getCurrentPosition();
        }
        return position;
    }

    /**
     * Only the native permission is checked here; unlike getPlaybackSessionReport, failed or
     * invalid sessions are returned too.
     */
    LVPlaybackSessionReport getNonFilteredPlaybackSessionReport() {
        return !_isGetPlaybackSessionReportAllowed() ? null : playbackSessionReport;
    }

    /**
     * Returns null when native code forbids access, no session exists, the session has a
     * terminated code, or any listed metric is negative. The casts require each of these keys to
     * be present with a String or Integer value.
     */
    public LVPlaybackSessionReport getPlaybackSessionReport() {
        if (!_isGetPlaybackSessionReportAllowed() || playbackSessionReport == null) {
            return null;
        }
        // sessions that terminated with an error or hold invalid values are not returned
        if (((String) playbackSessionReport.getValues().get("terminated_code")).length() > 0
                || ((Integer) playbackSessionReport.getValue("average_bitrate")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("average_bandwidth")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("average_time_in_rebuffering")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("nb_alternate_switch_dn")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("nb_alternate_switch_up")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("session_duration")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("rebuffering_count")).intValue() < 0) {
            return null;
        }
        return playbackSessionReport;
    }

    /**
     * Changes the global music stream volume, not only this player's output. With a maximum index
     * of 15, volumes 1.0 and 0.5 give (1.5 / 2) * 15 = 11.25, truncated to 11.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        Object[] args = {leftVolume, rightVolume};

        if (audioManager != null) {
            // The average of both channels is scaled to the STREAM_MUSIC index range. 1.0f and
            // 1.0f give the maximum index, and 0.5f and 0.5f give half of it.
            int volume = (int) ((leftVolume + rightVolume) / 2 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Replaces any existing wake lock with one of the new mode, OR'd with ON_AFTER_RELEASE, and
     * acquires it again only if the old one was held, so the change does not alter whether the
     * device is kept awake.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
        Object[] args = {context, mode};
        boolean held = false;

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                held = true;
            }
            wakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | mode,
                LVMediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (held) {
            wakeLock.acquire();
        }
    }

    /**
     * Refreshes the view only when the value actually changes; the screen stays on only while the
     * wake lock is also logically held.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        (new Object[1])[0] = screenOn;
        if (this.screenOn != screenOn) {
            this.screenOn = screenOn;
            refreshKeepScreenOn();
        }
    }

    public void setVideoView(LVSurfaceView view) {
        (new Object[1])[0] = view;
        setVideoViewForSurfaceType(view, 0);
    }

    /**
     * Holds the wake lock and starts the session before the native start. In live-seek mode, a
     * stopped player takes startTime, truncated to int, as its timeshiftOffset, a pause made while
     * playing returns to PLAYING, and the stall start time is cleared.
     */
    public void startAt(double startTime) {
        (new Object[1])[0] = startTime;
        this.setWakeLockHeld(true);
        if (playbackSessionReport != null) {
            playbackSessionReport.startSession();
        }
        _startAt(startTime);

        if (apiModeLiveSeek) {
            if (currentState == PlaybackState.STOPPED) {
                timeshiftOffset = (int) startTime;
                setPlaybackState(PlaybackState.PLAYING);
            }

            if (currentState == PlaybackState.PAUSED && previousState == PlaybackState.PLAYING) {
                setPlaybackState(PlaybackState.PLAYING);
            }

            bufferingStartTime = 0;
        }
    }

    /**
     * In live-seek mode the state is updated before the native start, and the session report
     * starts after it. From STOPPED, timeshiftOffset comes from getCurrentPosition, which gives 0
     * when a live window exists and the native position otherwise.
     */
    @Override
    public void start() {
        this.setWakeLockHeld(true);

        if (apiModeLiveSeek) {
            if (currentState == PlaybackState.STOPPED) {
                timeshiftOffset = getCurrentPosition();
                setPlaybackState(PlaybackState.PLAYING);
            }

            if (currentState == PlaybackState.PAUSED && previousState == PlaybackState.PLAYING) {
                // Adds the length of the pause just ended, so 4000 ms of pause on top of 1000
                // gives 5000.
                pausedDuration += (int) (System.currentTimeMillis() - bufferingStartTime);

                // This block is reached only with currentState PAUSED, so the switch takes the
                // PAUSED case and checks that a window exists and the computed position is not
                // negative; a failed check only logs a warning and playback still starts.
                if (liveSeekingEnabled) {
                    /* Check that player cursor is still inside the timeshift window */
                    boolean validPlaybackCursor = true;

                    if (liveSeekingEnabled) {
                        switch (currentState) {
                            case PAUSED:
                            case BUFFERING:
                                refreshLiveSeekWindow();
                                int currentPosition = getCurrentPosition();
                                if (liveSeekingWindow == null || currentPosition < 0) {
                                    validPlaybackCursor = false;
                                }
                                break;
                            case PLAYING:
                                break;
                            default:
                                validPlaybackCursor = false;
                                break;
                        }
                    } else {
                        validPlaybackCursor = false;
                    }

                    if (validPlaybackCursor == false) {
                        Log.w(logTag, "start() - WARNING: playback cursor outside available timeshift window");
                    }
                }

                setPlaybackState(PlaybackState.PLAYING);
            }

            bufferingStartTime = 0;
        }

        _start();
        if (playbackSessionReport != null) {
            playbackSessionReport.startSession();
        }
    }

    @Override
    public native boolean isLooping();

    @Override
    public void setLooping(boolean looping) {
        (new Object[1])[0] = looping;
        _setLooping(looping);
    }

    private native void _stop();

    @Override
    public void stop() {
        // Only the wake lock and native playback are stopped; the session report and PlaybackState
        // are left as they are.
        this.setWakeLockHeld(false);
        _stop();
    }


    private native void _pause();

    @Override
    public void pause() {
        // The native pause runs before the state change; only a pause made while PLAYING in
        // live-seek mode records the stall start and moves to PAUSED.
        this.setWakeLockHeld(false);
        if (playbackSessionReport != null) {
            playbackSessionReport.pauseSession();
        }
        _pause();

        if (apiModeLiveSeek && currentState == PlaybackState.PLAYING) {
            setPlaybackState(PlaybackState.PAUSED);
            bufferingStartTime = System.currentTimeMillis();
        }
    }


    private native void _release();

    /**
     * Drops the wake lock, listeners and view links, unregisters the player and sends its session,
     * then sends an experience report when the native success and fail metrics are neither both -1
     * nor both 0 and differ from the stored SUCCESS_BUFFER and FAIL_BUFFER values. The native
     * release runs last because the metrics are read from the native player first.
     */
    @Override
    public void release() {
        this.setWakeLockHeld(false);

        refreshKeepScreenOn();

        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onDownloadUpdateListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onVideoSizeChangedListener = null;
        videoView = null;
        mVideoViewDefault = null;
        mSurfaceTextureMediaCodec = null;
        released = true;
        activePlayers.remove(this);
        releaseSession();
        int metricSuccess = _getExperienceMetricsSuccess();
        int metricFail = _getExperienceMetricsFail();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        successBufferCount = prefs.getInt("SUCCESS_BUFFER", -2);
        failBufferCount = prefs.getInt("FAIL_BUFFER", -2);


        // Both -1 or both 0 means there is nothing to report; equal stored values mean these
        // counts were already reported.
        if ((-1 == metricSuccess && -1 == metricFail) || (0 == metricSuccess && 0 == metricFail)) {
            // ignore
        } else if (successBufferCount == metricSuccess && failBufferCount == metricFail) {
            // already sent
        } else {
            LVSystemInfoRetriever.executeLongBenchmarks(false);
            // SDK version only digits separated by "_"
            String version = mSDKVersionStatic;
            if (version.contains("QuickPlayer-")) {
                // If the version is the marker followed by 1.2.3_42, result1[1] is "1.2.3_42",
                // result2[0] is "1.2.3", and replacing dots gives "1_2_3".
                String[] result1 = version.split("QuickPlayer-");
                if (null != result1[1]) {
                    String[] result2 = result1[1].split("_");
                    version = result2[0];
                }
            }
            version = version.replace(".", "_");
            // send report
            LVFragmentationManager.sendExperienceReport(context, version, metricFail, metricSuccess);
        }

        _release();
    }

    private native void _reset();

    /**
     * Detaches the view while systemInfoReady is still true, then clears it so the next attach
     * only stores the view until applyServiceDegradation runs again. After the native reset,
     * pending handler messages, including a queued prepare, are dropped, all live-seek state is
     * cleared, a new session report is created, and the constructor's native configuration is sent
     * again.
     */
    @Override
    public void reset() {
        setWakeLockHeld(false);
        audioTrack = null;
        setVideoViewForSurfaceType(null, 0);

        systemInfoReady = false;
        _reset();
        eventHandler.removeCallbacksAndMessages(null);
        firstPrepareDone = false;
        timeshiftActive = false;
        apiModeLiveSeek = false;
        liveSeekingEnabled = false;
        previousState = PlaybackState.STOPPED;
        currentState = PlaybackState.STOPPED;
        liveSeekingWindow = null;
        currentPosition = 0;
        timeshiftOffset = 0;
        pausedDuration = 0;
        releaseSession();

        playbackSessionReport = new LVPlaybackSessionReport(context);

        if (null != appPath) {
            _setApplicationPath(appPath);
        }

        if (null != uniqueId) {
            setUniqueIdentifier(uniqueId);
        }

        if (null != licencePath) {
            _setLicencePath(licencePath);
        }

        _setHwCodecsLibraryName("lib" + LVLibraryLoader.getLibraryName() + ".so");

        if (!LVPlatformAnalyzer.isMultithreadDecodingSupported()) {
            forceMultithreadDecoding(false);
        }

        applyDeviceAdaptation(context);
    }

    @Override
    public native boolean isPlaying();

    private native void _seekTo(int time);

    final native void _setSystemInfo(Object systemInfo);

    /**
     * Static entry point for native events. A null reference or a collected player makes it return
     * with a warning; otherwise the event is posted to the player's main-looper handler with its
     * what, arg1, arg2 and object unchanged.
     */
    private static void postEventFromNative(Object mediaplayer_ref,
                                            int what, int arg1, int arg2, Object obj) {
        if (mediaplayer_ref == null) {
            Log.w("LVMP", "postEventFromNative, null player reference => quit here");
            return;
        }
        LVMediaPlayer lvmp = (LVMediaPlayer) ((WeakReference) mediaplayer_ref).get();

        if (lvmp == null) {
            Log.w("LVMP", "postEventFromNative, mp = null");
            return;
        }
        if (lvmp.eventHandler != null) {
            Message message = lvmp.eventHandler.obtainMessage(what,
                    arg1, arg2, obj);
            lvmp.eventHandler.sendMessage(message);
        }
    }

    /**
     * Returns -1 for a null language without calling native code; the language is remembered only
     * when native code returns 0.
     */
    public int setAudioTrack(String language) {
        (new Object[1])[0] = language;
        int ret = -1;
        if (language != null) {
            ret = _setAudioTrack(language);
            if (ret == 0) {
                audioTrack = language;
            }
        }
        return ret;
    }

    /**
     * The charset changes only when native code accepts the track with 0. Plain text tracks look
     * up their language, so "ja-JP" or "JA-jp" gives MS932 and an unknown tag Cp1252; type 2 gives
     * UTF-16LE, type 3 UTF-8, and any other type Cp1252.
     */
    public int setSubtitleTrack(String language, int trackType) {
        Object[] args = {language, trackType};
        int ret = _setSubtitleTrack(language, trackType);
        if (ret == 0) {
            if (trackType == 1) {
                // plain text: charset depends on the track language
                subtitleCharset = defaultCharset;
                if (language != null) {
                    for (int i = 0; i < languageTags.length; i++) {
                        if (languageTags[i].toLowerCase(Locale.getDefault()).equals(language.toLowerCase(Locale.getDefault()))) {
                            subtitleCharset = languageCharsets[i];
                            break;
                        }
                    }
                }
            } else if (trackType == 2) subtitleCharset = utf16Charset;
            else if (trackType == 3) subtitleCharset = utf8Charset;
            else subtitleCharset = defaultCharset;
        }

        return ret;
    }

    /**
     * Throws IllegalStateException on the main thread because the prepare message is handled on
     * the main looper and waiting there would keep it from running. An interrupt ends the wait
     * silently, so the method may return before preparation has finished.
     */
    @Override
    public void prepare() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException();
        }

        try {
            synchronized (prepareLock) {
                // The message is queued while prepareLock is held, so its notify cannot run
                // before the wait below releases the lock.
                prepareAsync();
                prepareLock.wait();
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Only posts MEDIA_PREPARED; the preparation itself happens when the main-looper handler
     * processes that message, and nothing is posted on a player without a handler.
     */
    @Override
    public void prepareAsync() {

        if (eventHandler != null) {
            Message msg = eventHandler.obtainMessage(MEDIA_PREPARED);
            eventHandler.sendMessage(msg);
        }

    }

    /**
     * In live-seek mode with a live window, msec is treated as relative to the window start: 10000
     * with a window of [60000, 120000] seeks the native player to 70000. The window is refreshed
     * first so the offset uses the current start.
     */
    @Override
    public void seekTo(int msec) {
        (new Object[1])[0] = msec;
        // Suppresses intermediate buffering values in the session report until the seek finishes
        // buffering.
        seekPending = true;

        refreshLiveSeekWindow();
        _seekTo((apiModeLiveSeek && liveSeekingEnabled && liveSeekingWindow != null) ? (msec + liveSeekingWindow[0]) : msec);
    }

    /**
     * These listener interfaces pass an LVMediaPlayer and are stored in this class's own fields,
     * separate from the platform MediaPlayer listeners.
     */
    public interface OnBufferingUpdateListener {

        public void onBufferingUpdate(LVMediaPlayer mp, int percent);
    }

    public interface OnDownloadUpdateListener {

        public void onDownloadUpdate(LVMediaPlayer mp, int value);
    }

    public interface OnCompletionListener {

        public void onCompletion(LVMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {

        public void onSeekComplete(LVMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {

        public void onVideoSizeChanged(LVMediaPlayer mp, int width, int height);
    }

    public interface OnErrorListener {

        boolean onError(LVMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {

        boolean onInfo(LVMediaPlayer mp, int what, int extra);
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        (new Object[1])[0] = listener;
        onBufferingUpdateListener = listener;
    }

    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        (new Object[1])[0] = listener;
        onDownloadUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        (new Object[1])[0] = listener;
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        (new Object[1])[0] = listener;
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        (new Object[1])[0] = listener;
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        (new Object[1])[0] = listener;
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        (new Object[1])[0] = listener;
        onInfoListener = listener;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        Object[] args = {context, uri};

        setDataSource(context, uri, null);
    }

    /**
     * A null or "file" scheme (compared case-sensitively) uses the URI path; "http" or "https"
     * (any case) uses the URI string, going through setDataSource_2 when headers are given. Other
     * schemes open a descriptor through the content resolver, and if that throws SecurityException
     * or IOException, the URI string is tried instead.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        Object[] args = {context, uri, headers};

        String scheme = uri.getScheme();

        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            if (headers != null) {
                dataSourcePath = uri.toString();
                setDataSource_2(uri.toString(), headers);
            } else {
                setDataSource(uri.toString());
            }
            return;
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            fd = resolver.openAssetFileDescriptor(uri, "r");
            // A null descriptor returns with no data source set and no fallback to the URI string.
            if (fd == null) {
                return;
            }
            // A negative declared length means the length is unknown, so the whole descriptor is
            // used from offset 0.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(fd.getFileDescriptor());
            } else {
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            return;
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the descriptor on the success path as well, after the
            // native call has received it.
            if (fd != null) {
                fd.close();
            }
        }
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        // Uses offset 0 with a fixed length far larger than any real file, so the whole descriptor
        // is read from its start.
        setDataSource(fd, 0L, 576460752303423487L);
    }

    @Override
    public native void setDataSource(FileDescriptor fd, long offset, long length);

    @Override
    public void setDataSource(String path) {
        (new Object[1])[0] = path;
        // Recorded before the native call so applyServiceDegradation can check it for a loopback
        // address.
        dataSourcePath = path;
        _setDataSource(path);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        (new Object[1])[0] = listener;
        onPreparedListener = listener;
    }

    public void setSubtitleVisibility(boolean bVisible) {
        (new Object[1])[0] = bVisible;
        _setSubtitleVisibility(bVisible);
    }

    /**
     * Posts an error message (what 100) with MEDIA_INFO_GENERIC in arg1 and
     * MEDIA_ERROR_ILLEGAL_STATE in arg2 through the player's handler.
     */
    static void postIllegalStateError(LVMediaPlayer mp) {
        if (mp.eventHandler != null) {
            // error event
            Message message = mp.eventHandler.obtainMessage(100);
            message.arg1 = MEDIA_INFO_GENERIC;
            message.arg2 = MEDIA_ERROR_ILLEGAL_STATE;
            mp.eventHandler.sendMessage(message);
        }
    }

    /**
     * Records buffering for the session, with 100 marking the end and clearing seekPending, then
     * drives live-seek stalls. In live-seek mode, 40% while PLAYING moves to BUFFERING with
     * previous PLAYING and stamps the start time. A later 100% restores PLAYING, adds the stall
     * length to pausedDuration and refreshes timeshiftOffset.
     */
    static void handleBufferingUpdate(LVMediaPlayer mp, int percent) {
        if (mp.playbackSessionReport != null) {
            if (percent >= 100) {
                mp.playbackSessionReport.newValue("end_buffering", null);
                mp.seekPending = false;
            } else if (!mp.seekPending) {
                mp.playbackSessionReport.newValue("new_buffering", percent);
            }
        }
        if (mp.apiModeLiveSeek) {
            if (percent >= 100) {
                if (mp.currentState == PlaybackState.BUFFERING) {
                    mp.setPlaybackState(mp.previousState);
                    mp.pausedDuration += (int) (System.currentTimeMillis() - mp.bufferingStartTime);
                    mp.updateLiveSeekWindow();
                }
            } else if (mp.currentState != PlaybackState.BUFFERING) {
                mp.bufferingStartTime = System.currentTimeMillis();
                mp.setPlaybackState(PlaybackState.BUFFERING);
            }
        }
    }

    /**
     * Pauses the session and records a terminated code such as "0x64 & 0x0 Server died" for what
     * 100 and extra 0, after which getPlaybackSessionReport returns null; in live-seek mode the
     * state returns to STOPPED with both offsets cleared.
     */
    static void handleError(LVMediaPlayer mp, int what, int extra) {
        if (mp.playbackSessionReport != null) {
            mp.playbackSessionReport.pauseSession();
            String reason = "";
            switch (what) {
                case 1:
                    // The reason is added only when every bit set in the mask is also set in
                    // extra.
                    if ((extra & 0x85040000) == 0x85040000) {
                        reason = " VMX";
                    }
                    break;
                case 100:
                    reason = " Server died";
                    break;
                case 300:
                    reason = " SD activated";
                    break;
                case 1000:
                    if (1008 == extra) {
                        reason = " HD not supported";
                    } else if (1009 == extra) {
                        reason = " No alternate supported";
                    }
                    break;
                case 4000:
                    reason = " Network";
                    if (4001 == extra) {
                        reason = " Network down";
                    } else if (4002 == extra) {
                        reason = " Network no file";
                    }
                    break;
                default:
                    break;
            }
            mp.playbackSessionReport.newValue("terminated_code", "0x" + Integer.toHexString(what) + " & 0x" + Integer.toHexString(extra) + reason);
        }
        if (mp.apiModeLiveSeek) {
            mp.setPlaybackState(PlaybackState.STOPPED);
            mp.pausedDuration = 0;
            mp.timeshiftOffset = 0;
        }
    }

    /**
     * Runs the full attach path for the given codec type; it does more than store the view only
     * once systemInfoReady is set.
     */
    static void attachVideoView(LVMediaPlayer mp, LVSurfaceView view, int mediaPlayerCodecs) {
        mp.setVideoViewForSurfaceType(view, mediaPlayerCodecs);
    }

    /**
     * Returns false when the player is released or the service is "off", which also posts an
     * SD-activated error; "degraded" only lowers the native service status. It then starts a new
     * session report, records the rooted state, runs the benchmark if stale, pushes system info to
     * native code, sends an activation report when required, and checks released again after each
     * long step.
     */
    static boolean applyServiceDegradation(LVMediaPlayer mp) {
        if (mp.released) {
            return false;
        }
        new StringBuilder("applyServiceDegradation - service status = ").append(mp.serviceStatusChecker.getServiceStatus());
        boolean serviceOff = false;
        if (mp.serviceStatusChecker.getServiceStatus().equals("degraded")) {
            mp._setServiceStatus(-1);
            Log.w(mp.logTag, "degraded service");
        } else if (mp.serviceStatusChecker.getServiceStatus().equals("off")) {
            if (mp.eventHandler != null) {
                // error event
                Message message = mp.eventHandler.obtainMessage(100, MEDIA_ERROR_SD_ACTIVATED, 0, null);
                mp.eventHandler.sendMessage(message);
            }
            Log.w(mp.logTag, "degraded service (off)");
            serviceOff = true;
        }
        if (serviceOff) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mp.context);
        SharedPreferences.Editor editor = prefs.edit();
        int rootBuffer = prefs.getInt("ROOT_BUFFER", 0);
        mp.playbackSessionReport = new LVPlaybackSessionReport(mp.context);
        // A source on the loopback address is reported as an offline session. dataSourcePath is
        // set only for path and URL sources.
        if (mp.dataSourcePath != null && mp.dataSourcePath.contains("127.0.0.1")) {
            // The "network_type" value is set to "OFFLINE" for the new session.
            mp.playbackSessionReport.newValue("network_type", "OFFLINE");
        }
        // A stored value of 1 is kept without asking native code again, so a device once seen as
        // rooted stays reported as rooted.
        if (1 != rootBuffer) {
            rootBuffer = mp.isRooted();
        }
        new StringBuilder("isRooted = ").append(mp.isRooted()).append(" , root_buffer=").append(rootBuffer);
        editor.putInt("ROOT_BUFFER", rootBuffer);
        editor.commit();
        mp.playbackSessionReport.newValue("rooted_device", rootBuffer);
        mp.playbackSessionReport.startSession();

        // Posts benchmark started before running and done or fail afterwards, as message 200 with
        // MEDIA_INFO_BENCHMARK in arg1; stopApps is true because this player itself is registered
        // in activePlayers.
        if (!isPlatformBenchmarkUpToDate(mp.context)) {
            // info events
            mp.eventHandler.sendMessage(Message.obtain(mp.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
            if (runBenchmarkInternal(mp.context, false, true, mp.benchmarkEnabled)) {
                mp.eventHandler.sendMessage(Message.obtain(mp.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
            } else {
                mp.eventHandler.sendMessage(Message.obtain(mp.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
            }
        }
        if (mp.released) {
            return false;
        }

        LVFragmentationManager.getCodecTypeException(mp.context, true);
        if (mp.released) {
            return false;
        }

        // From here on, setVideoViewForSurfaceType performs the full surface setup instead of only
        // storing the view.
        mp.systemInfo = LVSystemInfoRetriever.getSystemInfo(mp.context);
        mp._setSystemInfo(mp.systemInfo);
        mp.systemInfoReady = true;
        if (mp.released) {
            return false;
        }

        if (new ActivationReporter(mp.context, mp.uniqueId, mSDKVersionStatic).sendActivationIfRequired()) {
            LVSystemInfoRetriever.executeLongBenchmarks(false);
            // SDK version only digits separated by "_"
            String version = mSDKVersionStatic;
            if (version.contains("QuickPlayer-")) {
                // Same version trimming as in release, for example the marker followed by 1.2.3_42
                // gives "1_2_3".
                String versionPart = version.split("QuickPlayer-")[1];
                if (versionPart != null) {
                    version = versionPart.split("_")[0];
                }
            }
            version = version.replace(".", "_");
            LVFragmentationManager.sendFragmentationReport(mp.context, version);
        }
        if (mp.released) {
            return false;
        }

        // Set so that buffering percentages below 100 before the first full buffer are not
        // recorded in the session.
        mp.seekPending = true;
        return true;
    }

    /**
     * Only HTTP streaming info events are handled. With a session, they mark liveEventSeen and
     * record an event session type, the new alternate bitrate, the current bandwidth, or the new
     * duration divided by 1000. An alternate change also refreshes the view's pixel aspect ratio
     * and sends mode -1 with the new video size, and a live playlist update refreshes the window
     * in live-seek mode.
     */
    static void handleInfo(LVMediaPlayer mp, int what, int extra) {
        if (mp.playbackSessionReport != null && MEDIA_INFO_HTTP_STREAMING == what) {
            mp.liveEventSeen = true;
            if (MEDIA_INFO_EVENT_PLAYLIST_START == extra) {
                mp.playbackSessionReport.newValue("session_type", "EVENT");
            } else if (MEDIA_INFO_ALTERNATE_CHANGE == extra) {
                Integer bitrate = mp.getHttpStreamingAlternateBitrate();
                mp.playbackSessionReport.newValue("new_alt_bitrate", bitrate);
            } else if (MEDIA_INFO_CURRENT_BITRATE == extra) {
                mp.playbackSessionReport.newValue("bandwidth", mp.getHttpStreamingCurrentBitrate());
            } else if (MEDIA_INFO_DURATION_CHANGED == extra) {
                mp.playbackSessionReport.newValue("content_duration", mp.getDuration() / 1000);
            }
        }
        if (mp.videoView != null && what == MEDIA_INFO_HTTP_STREAMING && extra == MEDIA_INFO_ALTERNATE_CHANGE) {
            try {
                mp.videoPixelAspectRatioMethod.invoke(mp.videoView, mp.getPixelAspectRatio());
            } catch (IllegalAccessException e) {
                Log.e(mp.logTag, "handleMessage IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(mp.logTag, "handleMessage IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(mp.logTag, "handleMessage InvocationTargetException");
            } catch (NullPointerException e) {
                Log.e(mp.logTag, "handleMessage NullPointerException");
            }
            mp.videoView.changeDisplayMode(-1, mp.getVideoWidth(), mp.getVideoHeight());
        }
        if (mp.apiModeLiveSeek && MEDIA_INFO_HTTP_STREAMING == what && MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST == extra) {
            mp.refreshLiveSeekWindow();
        }
    }

    /**
     * A duration of 0 is recorded as LIVE with content duration -1; otherwise it is VOD with the
     * duration divided by 1000, so 125400 gives 125. It also records the decoder kind, the video
     * shield state (values other than 0 to 2 record nothing) and the alternate bitrate, and needs
     * a session report and status checker to exist.
     */
    static void reportSessionStart(LVMediaPlayer mp) {
        int duration = mp.getDuration();
        if (duration == 0) {
            mp.playbackSessionReport.newValue("session_type", "LIVE");
            mp.playbackSessionReport.newValue("content_duration", -1);
        } else {
            mp.playbackSessionReport.newValue("session_type", "VOD");
            mp.playbackSessionReport.newValue("content_duration", duration / 1000);
        }

        if (null == mp.systemInfo) {
            mp.systemInfo = LVSystemInfoRetriever.getSystemInfo(mp.context);
        }
        int decoder_type = mp.getCodecsType();
        if (CODECS_TYPE_SW != decoder_type) {
            mp.playbackSessionReport.newValue("decoder_type", "HW");
        } else {
            mp.playbackSessionReport.newValue("decoder_type", "SW");
        }

        mp._getVideoShieldStatus();
        int videoShieldValue = mp._getVideoShieldStatus();

        switch (videoShieldValue) {
            case 0:
                mp.playbackSessionReport.newValue("videoShield", "NONE");
                break;
            case 1:
                mp.playbackSessionReport.newValue("videoShield", "DISABLED");
                break;
            case 2:
                mp.playbackSessionReport.newValue("videoShield", "ENABLED");
                break;
        }

        int bitrate = mp.getHttpStreamingAlternateBitrate();
        mp.playbackSessionReport.newValue("new_alt_bitrate", bitrate);

        mp.serviceStatusChecker.updateStatus();
    }

    /**
     * Pauses the session; in live-seek mode the player returns to STOPPED with pausedDuration and
     * timeshiftOffset cleared, so the next start measures from scratch.
     */
    static void handleCompletion(LVMediaPlayer mp) {
        if (mp.playbackSessionReport != null) {
            mp.playbackSessionReport.pauseSession();
        }
        if (mp.apiModeLiveSeek) {
            mp.setPlaybackState(PlaybackState.STOPPED);
            mp.pausedDuration = 0;
            mp.timeshiftOffset = 0;
        }
    }

    static void releaseWakeLock(LVMediaPlayer mp) {
        mp.setWakeLockHeld(false);
    }

    /**
     * Clears seekPending only while no HTTP streaming info has been seen; in live-seek mode the
     * paused time restarts at 0 and timeshiftOffset is taken afresh from the native position.
     */
    static void handleSeekComplete(LVMediaPlayer mp) {
        if (!mp.liveEventSeen) {
            mp.seekPending = false;
        }
        if (mp.apiModeLiveSeek) {
            mp.pausedDuration = 0;
            mp.updateLiveSeekWindow();
        }
    }

    /**
     * On an unreleased player with a view, asks the view to create its surface player for the
     * retriever's codec type and the player's handler; failures of the reflective call are only
     * logged.
     */
    static void processBeforePrepareOnMainThreadStep2(LVMediaPlayer mp) {
        if (!mp.released) {
            if (mp.videoView != null) {
                try {
                    mp.createSurfacePlayerMethod.invoke(mp.videoView, LVSystemInfoRetriever.getCodecsType(mp.context), mp.eventHandler);
                } catch (Exception e) {
                    Log.w(mp.logTag, "processBeforePrepareOnMainThreadStep2 failed " + e);
                }
            } else {
                Log.w(mp.logTag, "processBeforePrepareOnMainThreadStep2 - null video view");
            }
        }
    }

    public interface OnPreparedListener {

        public void onPrepared(LVMediaPlayer mp);
    }

    /**
     * Return native surface pixel aspect ratio from the media
     *
     * @return the ratio between the width and height of native video frames
     */
    final float getPixelAspectRatio() {
        return native_getVideoPixelAspectRatio();
    }

    /**
     * Returns null until the video size is known. Otherwise it allocates an RGB_565 bitmap and a
     * direct buffer of 2 bytes per pixel, 1280 x 720 giving 1843200 bytes; native code fills the
     * buffer, and the position is reset so the copy starts at the first pixel.
     */
    public Bitmap getFrameAt(int index) {
        (new Object[1])[0] = index;
        Bitmap bitmap = null;
        int width = native_getVideoWidth();
        int height = native_getVideoHeight();
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ShortBuffer buf = ByteBuffer.allocateDirect(width * height * 2).asShortBuffer();
            buf.position(0);
            native_getFrameAt(buf, width, height, index);
            buf.position(0);
            bitmap.copyPixelsFromBuffer(buf);
        }
        return bitmap;
    }
}

/**
 * Tracked only while apiModeLiveSeek is set; STOPPED is the state at construction, after reset,
 * and after an error or completion.
 */
enum PlaybackState {
    STOPPED, PLAYING, PAUSED, BUFFERING;
}
