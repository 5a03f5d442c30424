/*
 * Stand-in for the style sheet of the CSS styling engine in com.ixletec.freestyle, which no Maven
 * repository serves (its real names are not known). It parses no CSS: a loaded sheet holds no rule
 * sets, so nothing matches and IxletecStyler applies no style.
 */
package com.ixletec.freestyle.b;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class StyleSheet {

    private static final Map<StyleSheetOrigin, StyleSheet> current = new EnumMap<StyleSheetOrigin, StyleSheet>(
            StyleSheetOrigin.class);

    private final String name;

    private StyleSheet(String name) {
        this.name = name;
    }

    public static StyleSheet load(Context context, String name) {
        return new StyleSheet(name);
    }

    public static void setCurrent(StyleSheet sheet, StyleSheetOrigin origin) {
        current.put(origin, sheet);
    }

    /**
     * The rule sets of the current application sheet that match the view, or null when no sheet
     * is current. Sheets hold no rule sets here, so the list is empty.
     */
    public static List<RuleSet> getMatchingRuleSets(View view) {
        return current.containsKey(StyleSheetOrigin.APPLICATION) ? new ArrayList<RuleSet>() : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
