/*
 * Stand-in for a declaration of the CSS styling engine in com.ixletec.freestyle (not served by any
 * Maven repository; real names unknown): a property name and its value, read as text, colour or
 * text shadow.
 */
package com.ixletec.freestyle.b;

import android.graphics.Color;
import android.util.DisplayMetrics;

import com.ixletec.freestyle.cg.d.Shadow;

public final class Declaration {

    private final String name;
    private final String value;

    public Declaration(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return value;
    }

    public Integer getColorValue() {
        return Color.parseColor(value.trim());
    }

    /** Reads "dx dy colour", offsets in px scaled by the display density. */
    public Shadow getShadowValue(DisplayMetrics metrics) {
        String[] parts = value.trim().split("\\s+");
        return new Shadow(Color.parseColor(parts[2]), parsePx(parts[0]) * metrics.density,
                parsePx(parts[1]) * metrics.density);
    }

    private static float parsePx(String length) {
        return Float.parseFloat(length.endsWith("px") ? length.substring(0, length.length() - 2) : length);
    }
}
