/*
 * One scheduled play holding its event, item and position; startTime comes from epoch
 * milliseconds, and endTime is the epoch itself until it is changed.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ActionEvent;

import java.util.Date;

final class ScheduledEntry {
    ActionEvent channel;
    int position;
    ContentItem2 asset;
    Date startTime;
    Date endTime;

    public ScheduledEntry(ActionEvent actionEvent, ContentItem2 contentItem2, int i, long j) {
        this.channel = actionEvent;
        this.position = i;
        this.startTime = new Date(j);
        this.endTime = new Date(0);
        this.asset = contentItem2;
    }
}
