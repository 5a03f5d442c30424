package com.lormeno.twintv.data.utils;

/**
 * Back ends the app can run with; one is enabled when the setting of its server root is present.
 */
public enum Feature {
    IVIEW("iview.im_root_http");

    final String settingKey;

    Feature(String settingKey) {
        this.settingKey = settingKey;
    }
}
