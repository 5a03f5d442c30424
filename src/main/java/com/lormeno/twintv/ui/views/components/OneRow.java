package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One row of a guide or catalog; a row given an event height is exactly that tall. */
public class OneRow extends LinearLayout {

    private int eventHeight;

    public OneRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventHeight(int eventHeight) {
        this.eventHeight = eventHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A row inflated without a parent has lost its layout height; the event height stands in.
        if (eventHeight > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(eventHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
