package com.lormeno.twintv.data.entities;

/**
 * Message priorities from lowest to highest; the names are the lowercased texts the message files
 * use. Emergency must stay last, as lower priorities are told apart by ordinal.
 */
public enum MessagePriority {
    low,
    normal,
    high,
    emergency
}
