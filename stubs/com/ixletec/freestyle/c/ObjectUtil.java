/*
 * Stand-in for an object helper of the CSS styling engine in com.ixletec.freestyle (not served by
 * any Maven repository; real names unknown).
 */
package com.ixletec.freestyle.c;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    /** Equal when both are null or a.equals(b). */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
