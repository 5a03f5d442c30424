package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;

/**
 * A recording handler (setting RecordingMgmtInterface): the household's network recordings and
 * the recording space left.
 */
public interface DiskQuotaSource {

    Recording createRecording(ChannelEvent event, int marginStart, int marginEnd);

    /**
     * The recording of the event, or null.
     */
    Recording getRecording(Event event);

    void add(Recording recording);

    void remove(Recording recording);

    int getFreeDiskSpace();
}
