package com.lormeno.twintv.data2.licensing;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * A licensing handler (setting LicensingInterface): decides whether a channel, asset, app,
 * product, event or Feature may be used, and opens and closes the playback sessions it accounts.
 */
public interface Entitlements {

    EntitlementResult isEntitled(Object item);

    void startPlayback(ContentItem2 item);

    void stopPlayback(ContentItem2 item);
}
