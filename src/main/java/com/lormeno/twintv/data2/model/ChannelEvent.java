package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;

/**
 * An event together with the channel that shows it, and the position playback starts from.
 */
public final class ChannelEvent extends Event {
    private final Channel channel;
    private final long playTime;

    public ChannelEvent(Event event, Channel channel, long playTime) {
        super(event);
        this.channel = channel;
        this.playTime = playTime;
    }

    public final Channel getChannel() {
        return channel;
    }

    /**
     * In milliseconds since the epoch; 0 plays from the live position.
     */
    public final long getPlayTime() {
        return playTime;
    }
}
