/*
 * Button subclass that adds no behaviour; its one constructor, the layout-inflation form, passes
 * everything to Button.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's button. */
public class ZWButton extends Button {

    public ZWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
