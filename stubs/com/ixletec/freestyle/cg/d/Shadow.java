/*
 * Stand-in for the text shadow value of the CSS styling engine in com.ixletec.freestyle (not served
 * by any Maven repository; real names unknown): colour and offsets in px.
 */
package com.ixletec.freestyle.cg.d;

public final class Shadow {

    private final int color;
    private final float horizontalOffset;
    private final float verticalOffset;

    public Shadow(int color, float horizontalOffset, float verticalOffset) {
        this.color = color;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public int getColor() {
        return color;
    }

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }
}
