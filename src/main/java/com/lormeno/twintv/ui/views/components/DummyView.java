package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty spacer; its owner sets its width. */
public class DummyView extends View {

    public DummyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
