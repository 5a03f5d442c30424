/*
 * Declares the integer mode values and the string keys that name custom player settings. Nothing
 * else in this file uses them; LOW shares the value 1 with ALTERNATE.
 */
package com.drataza.lvmediaplayer;

public class LVMediaPlayer$CustomMode {
  public static final int DEFAULT = 0;
  public static final int ALTERNATE = 1;

  public static final int LOW = 1;

  public final static String CUSTOM_DNS_SERVERS = "CustomDNSServers";
  
  public static final String FAAS_OFFLINE_MODE = "FaasOfflineMode";
  
  public static final String ADAPTIVE_BITRATE_SENSITIVITY = "AdaptiveBitrateSensitivity";
    
  public static final String API_MODE_FOR_HLS_LIVESEEK = "APIModeForHLSLiveSeek";  
 }
