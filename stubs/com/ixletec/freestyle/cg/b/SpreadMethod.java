/*
 * Stand-in for the gradient spread methods of the CSS styling engine in com.ixletec.freestyle (not
 * served by any Maven repository; real names unknown): the default, padding with the end colours.
 */
package com.ixletec.freestyle.cg.b;

public final class SpreadMethod {

    public static final int PAD = 0;

    private SpreadMethod() {
    }
}
