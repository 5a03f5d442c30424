package com.lormeno.twintv.data.utils;

/**
 * Video quality allowed over a cellular connection, kept by name in the "cellular" preference.
 * The settings page maps the constants to its radio buttons by ordinal, so the order is fixed.
 */
public enum CellularQuality {
    none, low, medium, high
}
