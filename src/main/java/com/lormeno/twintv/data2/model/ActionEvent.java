package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.io.Serializable;

/**
 * The trigger of an action as the loggers report it: its category (type) and the name of the
 * control, key or event, or the id of the content item that started it (trigger).
 */
public class ActionEvent implements Serializable {
    public final EventCategory type;
    public final String trigger;

    public ActionEvent(EventCategory type, CharSequence trigger) {
        this.type = type;
        this.trigger = trigger != null ? trigger.toString() : null;
    }

    public ActionEvent(EventCategory type, ContentItem2 item) {
        this(type, item.getId());
    }
}
