/*
 * Stand-in for the matrix constants of the CSS styling engine in com.ixletec.freestyle (not served
 * by any Maven repository; real names unknown).
 */
package com.ixletec.freestyle.cg.c;

import android.graphics.Matrix;

public final class Matrices {

    public static final Matrix IDENTITY = new Matrix();

    private Matrices() {
    }
}
