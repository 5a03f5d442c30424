package com.lormeno.twintv.data2.model;

/**
 * The VOD product files give the kind as an index into values(), so the order of the constants
 * is part of that format.
 */
public enum ProductKind {
    free,
    subscription,
    transaction,
    unknown
}
