/*
 * Shows finished Open Graph content in the share dialog of the FacebookHandler, reached through
 * OpenGraphShareTask and its FacebookShareTask. It is posted to the UI thread.
 */
package com.lormeno.twintv.data2.handlers;

import com.facebook.share.model.ShareOpenGraphContent;

final class OpenGraphPostRunnable implements Runnable {

    final OpenGraphShareTask parent;
    final ShareOpenGraphContent content;

    OpenGraphPostRunnable(OpenGraphShareTask handler,
                          ShareOpenGraphContent content) {
        this.parent = handler;
        this.content = content;
    }

    @Override
    public final void run() {
        parent.parent.handler.shareDialog.show(content);
    }
}
