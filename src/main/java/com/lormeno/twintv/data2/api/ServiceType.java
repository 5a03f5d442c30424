package com.lormeno.twintv.data2.api;

/**
 * How an item is watched: time-shifted (start-over), catch-up, or on demand.
 */
public enum ServiceType {
    TSTV,
    CUTV,
    VOD
}
