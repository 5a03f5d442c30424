/*
 * Pairs a display name with an AppPlatform parsed from its text name.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class PlatformInfo implements Serializable {

    private String name;
    private AppPlatform platform;

    public PlatformInfo(String name, String platformName) {
        this.name = name;
        // valueOf needs an exact, case-sensitive constant name: "Android" works, "android" throws
        // IllegalArgumentException.
        this.platform = AppPlatform.valueOf(platformName);
    }

    public final String getName() {
        return this.name;
    }

    public final AppPlatform getPlatform() {
        return this.platform;
    }
}
