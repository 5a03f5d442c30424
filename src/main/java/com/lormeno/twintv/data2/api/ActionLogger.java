package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data2.model.ActionEvent;

/**
 * A logging handler (setting LoggingInterface): told what the user opens, plays and does.
 */
public interface ActionLogger {

    void logScreenOpen(ActionEvent trigger, MenuGroup screen, ContentItem2 item, ContentItem2 list);

    void logScreenClose(ActionEvent trigger, MenuGroup screen);

    void logPlayStart(ActionEvent trigger, ContentItem2 item, int position);

    void logPlayStop(ActionEvent trigger, ContentItem2 item);

    void logAction(ActionEvent trigger, String action, String[] params);
}
