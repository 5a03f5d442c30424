// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model), written from the callers
// in this tree (OpenGraphShareTask, OpenGraphPostRunnable).
package com.facebook.share.model;

/**
 * Unlike the SDK's class, there is no getAction or getPreviewPropertyName to read built content
 * back.
 */
public final class ShareOpenGraphContent {
    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        previewPropertyName = builder.previewPropertyName;
        action = builder.action;
    }

    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
