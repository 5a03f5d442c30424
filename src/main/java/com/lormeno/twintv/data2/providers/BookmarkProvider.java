package com.lormeno.twintv.data2.providers;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * A bookmark handler (setting BookmarkMgmtInterface, per content reference): where playback of an
 * item stopped.
 */
public interface BookmarkProvider {

    /**
     * The stored position, or -1 when there is none.
     */
    int getBookmark(ContentItem2 item);

    void setBookmark(ContentItem2 item, int position);
}
