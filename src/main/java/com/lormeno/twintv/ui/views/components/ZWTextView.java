package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view; the stylesheet's text-transform turns its upper case on or off. */
public class ZWTextView extends TextView {

    public ZWTextView(Context context) {
        super(context);
    }

    public ZWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUppercase(boolean uppercase) {
        setAllCaps(uppercase);
    }
}
