/*
 * Checks BitmapUtils.combineBitmaps under Robolectric's native graphics mode, so pixels are really
 * drawn and can be read back with getPixel. A 4-wide opaque red strip laid on a 10-wide blue bar
 * keeps the bar's 10×1 size, and a 20-wide strip is clipped to it.
 */
package com.lormeno.twintv.wear;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The watch's progress bar: a coloured strip laid over the bar, clipped to the bar's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void progressPartsLieOnTheBarAndAreClipped() {
        Bitmap bar = BitmapUtils.createColorBitmap(0xFF0000FF, 10);
        Bitmap parts = BitmapUtils.createColorBitmap(0xFFFF0000, 4);
        Bitmap combined = BitmapUtils.combineBitmaps(bar, parts, RuntimeEnvironment.getApplication());
        assertEquals(10, combined.getWidth());
        assertEquals(1, combined.getHeight());
        // Pixel 3 is the strip's last column and pixel 4 the first column of the bar left
        // uncovered.
        assertEquals(0xFFFF0000, combined.getPixel(3, 0));
        assertEquals(0xFF0000FF, combined.getPixel(4, 0));

        Bitmap wide = BitmapUtils.combineBitmaps(bar, BitmapUtils.createColorBitmap(0xFFFF0000, 20),
                RuntimeEnvironment.getApplication());
        assertEquals(10, wide.getWidth());
        // The bar's last column is red too, so the overlong strip covers the whole bar but adds no
        // width.
        assertEquals(0xFFFF0000, wide.getPixel(9, 0));
    }
}
