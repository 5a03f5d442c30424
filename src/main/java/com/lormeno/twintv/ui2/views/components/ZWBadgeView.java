package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;

/** A count badge on a menu item: shows the number, and nothing while the count is 0. */
public class ZWBadgeView extends RelativeLayout {

    private final TextView countView;
    private int count;

    public ZWBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setCount(0);
    }

    public void setCount(int count) {
        this.count = count;
        countView.setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getCount() {
        return count;
    }

    /** The platform skin's look, used when the stylesheet is off. */
    public void applyPlatformStyle() {
        countView.setTextAppearance(getContext(), R.style.s12_bold_white_shadow_black);
        countView.setBackgroundResource(R.color.accent);
    }
}
