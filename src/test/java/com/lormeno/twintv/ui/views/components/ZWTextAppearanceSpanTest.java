/*
 * Styles a TextView with a size, colour, bold typeface and shadow, and builds a
 * ZWTextAppearanceSpan from it. It applies the span to a fresh TextPaint and checks that each
 * style arrived. Native graphics mode backs TextPaint and Typeface with real graphics code, so the
 * shadow getters return what was set.
 */
package com.lormeno.twintv.ui.views.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A span made from a styled template view draws text the way that view does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZWTextAppearanceSpanTest {

    @Test
    public void spanCopiesTheTemplateViewsLook() {
        TextView template = new TextView(RuntimeEnvironment.getApplication());
        // Pixel units keep the size at exactly 31 with no density scaling.
        template.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 31);
        template.setTextColor(Color.RED);
        template.setTypeface(Typeface.DEFAULT_BOLD);
        // Shadow radius 2, offsets 1 and 1, colour black; only the radius and colour are checked
        // below.
        template.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        ZWTextAppearanceSpan span = new ZWTextAppearanceSpan(template);
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);

        assertEquals(31f, paint.getTextSize(), 0.01f);
        assertEquals(Color.RED, paint.getColor());
        // assertSame requires the very same Typeface instance, not merely an equal style.
        assertSame(Typeface.DEFAULT_BOLD, paint.getTypeface());
        assertEquals(2f, paint.getShadowLayerRadius(), 0.01f);
        assertEquals(Color.BLACK, paint.getShadowLayerColor());
    }
}
