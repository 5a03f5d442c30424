package com.lormeno.twintv.data2.model;

/**
 * What started an action: the system, a control on screen, a key, or a content item.
 */
public enum EventCategory {
    system,
    ui,
    key,
    content
}
