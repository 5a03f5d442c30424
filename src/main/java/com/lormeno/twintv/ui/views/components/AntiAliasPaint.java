package com.lormeno.twintv.ui.views.components;

import android.graphics.Paint;

/** A paint that draws with anti-aliasing. */
public class AntiAliasPaint extends Paint {

    public AntiAliasPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }
}
