/*
 * Stand-in for the paint base class of the CSS styling engine in com.ixletec.freestyle (not served
 * by any Maven repository; real names unknown), which the tree's gradient paint (Gradient.java)
 * extends. The field keeps the name Gradient.java uses; what it holds is not known.
 */
package com.ixletec.freestyle.cg.b;

public abstract class BasePaint {

    protected Object a_3;

    public abstract boolean isOpaque();
}
