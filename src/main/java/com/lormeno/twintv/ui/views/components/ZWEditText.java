/*
 * EditText subclass with no behaviour of its own; both constructors, one for code and one for
 * layout inflation, pass straight through.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's edit field. */
public class ZWEditText extends EditText {

    public ZWEditText(Context context) {
        super(context);
    }

    public ZWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
