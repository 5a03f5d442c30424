/*
 * Stand-in for the style sheet origin of the CSS styling engine in com.ixletec.freestyle (not served
 * by any Maven repository; real names unknown): where a current style sheet comes from.
 */
package com.ixletec.freestyle.b;

public enum StyleSheetOrigin {
    APPLICATION
}
