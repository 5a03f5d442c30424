package com.lormeno.twintv.data2.api;

/**
 * How an item is watched: live, time-shifted (start-over), catch-up, or on demand.
 */
public enum ServiceType {
    LIVE,
    TSTV,
    CUTV,
    VOD
}
