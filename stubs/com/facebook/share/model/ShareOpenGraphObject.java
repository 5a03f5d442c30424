// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model), written from the callers
// in this tree (OpenGraphShareTask).
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's class, no getter such as getString reads the stored properties back.
 */
public final class ShareOpenGraphObject {
    private final Map<String, Object> properties;

    private ShareOpenGraphObject(Builder builder) {
        properties = new HashMap<String, Object>(builder.properties);
    }

    public static final class Builder {
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
