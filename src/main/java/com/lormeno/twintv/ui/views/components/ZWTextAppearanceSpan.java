package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * A text appearance span that takes its look either from a style resource or from a styled
 * template view: the view's size, colours, typeface and shadow are copied when the span is made.
 */
public class ZWTextAppearanceSpan extends TextAppearanceSpan {

    private final Typeface typeface;
    private final float shadowRadius, shadowDx, shadowDy;
    private final int shadowColor;

    public ZWTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
        this.typeface = null;
        this.shadowRadius = this.shadowDx = this.shadowDy = 0;
        this.shadowColor = 0;
    }

    public ZWTextAppearanceSpan(TextView view) {
        super(null, Typeface.NORMAL, (int) view.getTextSize(), view.getTextColors(), view.getLinkTextColors());
        this.typeface = view.getTypeface();
        this.shadowRadius = view.getShadowRadius();
        this.shadowDx = view.getShadowDx();
        this.shadowDy = view.getShadowDy();
        this.shadowColor = view.getShadowColor();
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        if (typeface != null)
            paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (shadowRadius > 0)
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }
}
