package com.lormeno.twintv.data.entities;

/**
 * A list of possible app platforms.
 */
public enum AppPlatform {
    /**
     * PlatformInfo parses these exact mixed-case names, so renaming a constant breaks that
     * parsing.
     */
    HTML,
    Android,
    iOS,
    ZappScript
}
