// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model), written from the callers
// in this tree (OpenGraphShareTask).
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Unlike the SDK, there is no getBitmap or getUserGenerated, so the stored values cannot be read.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final boolean userGenerated;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        userGenerated = builder.userGenerated;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
