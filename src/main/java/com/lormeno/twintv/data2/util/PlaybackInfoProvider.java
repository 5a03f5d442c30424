package com.lormeno.twintv.data2.util;

/**
 * Supplies the value of a template token such as CURRENT_SERVICELIST.
 */
public interface PlaybackInfoProvider {
    String resolveToken(String key);
}
