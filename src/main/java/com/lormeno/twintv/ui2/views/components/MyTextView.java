package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    static Typeface[] typefaceCache = new Typeface[2];                     //indexed by font format - one entry for regular, one for bold
    /**
     * Order must match the cache index: entry 0 is regular, entry 1 is bold.
     */
    static String[]   fontFileNames = { "DroidSans.ttf", "DroidSans-Bold.ttf" };

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int fmt) {

        //only regular and bold fonts are bundled, so other styles fall back to one of them
        int index = fmt > 0 && (fmt & Typeface.BOLD) != 0 ? 1 : 0;

        // The cache is static, so each font file is read from assets once and then shared by every
        // instance.
        if (typefaceCache[index] == null) {
            typefaceCache[index] = Typeface.createFromAsset(getContext().getAssets(), fontFileNames[index]);
        }

        super.setTypeface(typefaceCache[index], fmt);   //Dont bother creating a new TypeFace based on fmt ; instead just use the fmt to index into the cached TypeFaces!

    }

}
