// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model), written from the callers
// in this tree (OpenGraphShareTask).
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's class, no getActionType or other getter reads the stored type or properties
 * back.
 */
public final class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, Object> properties;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        properties = new HashMap<String, Object>(builder.properties);
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            properties.put(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
