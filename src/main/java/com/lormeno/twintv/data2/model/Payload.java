package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.utils.Preferences;

import java.util.List;

/**
 * A system message of the operator configuration: the text shown for the error codes listed in
 * its external ids.
 */
public class Payload {
    private final String title;
    private final String message;
    private final List externalIds;

    public Payload(String title, String message, List externalIds) {
        this.title = title;
        this.message = message;
        this.externalIds = externalIds;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List getExternalIds() {
        return externalIds;
    }

    /**
     * The extra button every message dialog offers: its label and the address it opens, from the
     * SystemMessage.UiControl preferences, or null when no label is set.
     */
    public static String[] getButtons() {
        String title = Preferences.getString("SystemMessage.UiControl.title", null);
        if (title == null) {
            return null;
        }
        return new String[] { title, Preferences.getString("SystemMessage.UiControl.action", "") };
    }
}
