package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data2.model.ActionEvent;

import java.util.Date;

/**
 * A screen view for the PV log event: what opened which screen with which item and list, and when.
 * endTime stays at the epoch (0) until the screen closes.
 */
final class ScreenOpenEvent {
    ActionEvent trigger;
    MenuGroup screen;
    ContentItem2 item;
    ContentItem2 list;
    Date startTime;
    Date endTime;

    ScreenOpenEvent(ActionEvent trigger, MenuGroup screen, ContentItem2 item, ContentItem2 list, long startMillis) {
        this.trigger = trigger;
        this.screen = screen;
        this.item = item;
        this.list = list;
        this.startTime = new Date(startMillis);
        this.endTime = new Date(0);
    }
}
