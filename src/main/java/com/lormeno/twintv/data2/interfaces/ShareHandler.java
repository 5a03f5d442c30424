package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuItem2;

/**
 * A sharing handler (setting ShareInterface).
 */
public interface ShareHandler {

    /**
     * The entry this handler adds to the share dialog.
     */
    MenuItem2 getShareAction();

    void share(ContentItem2 item);
}
