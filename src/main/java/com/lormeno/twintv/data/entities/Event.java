package com.lormeno.twintv.data.entities;

import android.text.format.Time;

import com.lormeno.twintv.data2.api.ServiceType;

/**
 * A programme on a channel, from start to end in seconds since the epoch.
 *
 * Flag bits, as the IM recording reply builds them: 1 audio tracks, 3 Dolby, 5 HD, 8 wide screen,
 * 10 subtitles. The content ratings take the bits that reply leaves empty, in this order: 0 fear,
 * 2 discrimination, 4 drugs, 6 violence, 11 coarse language, 12 sex.
 */
public class Event extends ContentItem2 {
    private static final int AUDIO_TRACKS = 1 << 1;
    private static final int DOLBY = 1 << 3;
    private static final int HD = 1 << 5;
    private static final int WIDESCREEN = 1 << 8;
    private static final int SUBTITLES = 1 << 10;
    private static final int FEAR = 1;
    private static final int DISCRIMINATION = 1 << 2;
    private static final int DRUGS = 1 << 4;
    private static final int VIOLENCE = 1 << 6;
    private static final int COARSE_LANGUAGE = 1 << 11;
    private static final int SEX = 1 << 12;

    private int start;
    private int end;
    private String channelId;
    private int flags;
    private String assetId;
    private String seriesInfo;
    private String actors;
    private String directors;
    private String productionInfo;
    private int status;

    public Event(String id, String title, Time start, Time end) {
        this(id, title, start, end, null, 0);
    }

    public Event(String id, String title, Time start, Time end, String channelId, int flags) {
        super(id, title);
        this.start = (int) (start.toMillis(false) / 1000L);
        this.end = (int) (end.toMillis(false) / 1000L);
        this.channelId = channelId;
        this.flags = flags;
    }

    /**
     * As read from the guide database; the rating is the age rating.
     */
    public Event(String id, String title, int start, int end, String genre, int rating, int flags, String assetId,
            String seriesInfo) {
        super(id, title);
        this.start = start;
        this.end = end;
        setGenre(genre);
        setAgeRating(rating);
        this.flags = flags;
        this.assetId = assetId;
        this.seriesInfo = seriesInfo;
    }

    public Event(Event base) {
        super(base);
        start = base.start;
        end = base.end;
        channelId = base.channelId;
        flags = base.flags;
        assetId = base.assetId;
        seriesInfo = base.seriesInfo;
        actors = base.actors;
        directors = base.directors;
        productionInfo = base.productionInfo;
        status = base.status;
    }

    @Override
    public String getTitle() {
        CharSequence title = super.getTitle();
        return title != null ? title.toString() : null;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    /**
     * In seconds.
     */
    public final int getDuration() {
        return end - start;
    }

    public final Time getStartTime() {
        Time time = new Time();
        time.set(start * 1000L);
        return time;
    }

    public final Time getEndTime() {
        Time time = new Time();
        time.set(end * 1000L);
        return time;
    }

    public final boolean hasStarted() {
        return System.currentTimeMillis() / 1000L >= start;
    }

    public final boolean isPast() {
        return System.currentTimeMillis() / 1000L >= end;
    }

    public final boolean isCurrent() {
        return hasStarted() && !isPast();
    }

    /**
     * The part of the event already shown, from 0 before the start to 1 at the end.
     */
    public final float getProgress() {
        if (end <= start)
            return isPast() ? 1f : 0f;
        float progress = (System.currentTimeMillis() - start * 1000L) / ((end - start) * 1000f);
        return Math.max(0f, Math.min(1f, progress));
    }

    /**
     * An event can be watched once it has started.
     */
    @Override
    public boolean isAvailable() {
        return hasStarted();
    }

    /**
     * A started event plays from its beginning: a running one on a channel with restart TV, a
     * finished one on a channel with catch-up TV.
     */
    public final boolean canRestartOn(Channel channel) {
        return isCurrent() ? channel.isREStartoverAvailable() : isCatchupAvailable(channel);
    }

    /**
     * A finished event plays back on a channel with catch-up TV.
     */
    public final boolean isCatchupAvailable(Channel channel) {
        return channel.isDVRavailable() && isPast();
    }

    /**
     * Catch-up for a finished event, start-over for any other.
     */
    @Override
    public ServiceType getServiceType(int state) {
        return isPast() ? ServiceType.CUTV : ServiceType.TSTV;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final String getAssetId() {
        return assetId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * The credits and long description; the production info is year and country, e.g.
     * "2010, BE".
     */
    public final void setDetails(String actors, String directors, String description, String productionInfo) {
        this.actors = actors;
        this.directors = directors;
        setLongDescription(description);
        this.productionInfo = productionInfo;
    }

    public final String getActors() {
        return actors;
    }

    public final String getDirectors() {
        return directors;
    }

    public final String getProductionInfo() {
        return productionInfo;
    }

    public final boolean isSeries() {
        return seriesInfo != null && seriesInfo.length() > 0;
    }

    public final boolean hasAudioTracks() {
        return (flags & AUDIO_TRACKS) != 0;
    }

    public final boolean hasDolby() {
        return (flags & DOLBY) != 0;
    }

    public final boolean isHd() {
        return (flags & HD) != 0;
    }

    public final boolean isWidescreen() {
        return (flags & WIDESCREEN) != 0;
    }

    public final boolean hasSubtitles() {
        return (flags & SUBTITLES) != 0;
    }

    public final boolean hasFearRating() {
        return (flags & FEAR) != 0;
    }

    public final boolean hasDiscriminationRating() {
        return (flags & DISCRIMINATION) != 0;
    }

    public final boolean hasDrugsRating() {
        return (flags & DRUGS) != 0;
    }

    public final boolean hasViolenceRating() {
        return (flags & VIOLENCE) != 0;
    }

    public final boolean hasCoarseLanguageRating() {
        return (flags & COARSE_LANGUAGE) != 0;
    }

    public final boolean hasSexRating() {
        return (flags & SEX) != 0;
    }
}
