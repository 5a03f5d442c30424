/*
 * Stand-in for the view attributes of the CSS styling engine in com.ixletec.freestyle (not served
 * by any Maven repository; real names unknown): the element name, style id, style class and pseudo
 * class a view is matched by, kept in the view's tags.
 */
package com.ixletec.freestyle.c;

import android.view.View;

public final class Styler {

    private static final int TAG_ELEMENT_NAME = -2147483648;
    private static final int TAG_STYLE_ID = -2147483647;
    private static final int TAG_STYLE_CLASS = -2147483646;
    private static final int TAG_PSEUDO_CLASS = -2147483645;

    private Styler() {
    }

    public static String getStyleId(View view) {
        return (String) view.getTag(TAG_STYLE_ID);
    }

    public static void setStyleId(View view, String styleId) {
        view.setTag(TAG_STYLE_ID, styleId);
    }

    public static void setElementName(View view, String elementName) {
        view.setTag(TAG_ELEMENT_NAME, elementName);
    }

    public static void setStyleClass(View view, String styleClass) {
        view.setTag(TAG_STYLE_CLASS, styleClass);
    }

    public static void setPseudoClass(View view, String pseudoClass) {
        view.setTag(TAG_PSEUDO_CLASS, pseudoClass);
    }
}
