/*
 * Enumerates the kinds of item the data layer distinguishes, covering series, catalogs, recordings
 * by state, reminders, applications, products, events by time, channels, promotions, assets by
 * product type and messages.
 */
package com.lormeno.twintv.data.entities;

public enum ItemType {
    SERIES,
    SUBSCRIBERCATALOG,
    CATALOG,
    RECORDING,
    RECORDINGPLANNED,
    RECORDINGCOMPLETED,
    RECORDINGINPROGRESS,
    REMINDER,
    APPLICATION,
    PRODUCT,
    EVENT,
    CURRENTEVENT,
    FUTUREEVENT,
    PASTEVENT,
    CHANNEL,
    RADIOCHANNEL,
    TVCHANNEL,
    PROMOTION,
    ASSET,
    ASSETINSINGLESVODPRODUCT,
    ASSETINSINGLETVODPRODUCT,
    ASSETINSINGLEPRODUCT,
    ASSETINMULTIPLEPRODUCT,
    MESSAGE
}
