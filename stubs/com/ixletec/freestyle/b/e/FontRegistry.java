/*
 * Stand-in for the font registry of the CSS styling engine in com.ixletec.freestyle (not served by
 * any Maven repository; real names unknown): typefaces by name, looked up by CSS family, weight and
 * style. A bold or italic face is registered as family + "-Bold", "-Italic" or "-BoldItalic".
 */
package com.ixletec.freestyle.b.e;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class FontRegistry {

    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontRegistry() {
    }

    public static void register(String name, Typeface typeface) {
        fonts.put(name, typeface);
    }

    /** The face for the family, weight and style; the family's plain face if that one is missing; else null. */
    public static Typeface find(String family, String weight, String style) {
        if (family == null) {
            return null;
        }
        String suffix = ("bold".equals(weight) ? "Bold" : "") + ("italic".equals(style) ? "Italic" : "");
        Typeface typeface = suffix.length() > 0 ? fonts.get(family + "-" + suffix) : null;
        return typeface != null ? typeface : fonts.get(family);
    }
}
