/*
 * Builds bitmaps for a progress display. One method draws a second bitmap over a first on a new
 * ARGB_8888 canvas sized to the first. The other paints a one-pixel-high strip in a single colour.
 */
package com.lormeno.twintv.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {

    /**
     * Returns null if any step throws, for example when either bitmap is null. Any part of the
     * overlay that reaches past the base's size is clipped, because the canvas takes the base's
     * dimensions.
     */
    public static Bitmap combineBitmaps(Bitmap progressBitmap, Bitmap progressParts, Context context) {

        Bitmap result = null;
        try {
            result =
                    Bitmap.createBitmap(progressBitmap.getWidth(), progressBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(result);

            context.getResources();

            final Drawable progressBar = new BitmapDrawable(progressBitmap);
            final Drawable progressPixels = new BitmapDrawable(progressParts);

            progressBar.setBounds(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight());
            progressPixels.setBounds(0, 0, progressParts.getWidth(), progressParts.getHeight());
            // The base is drawn first so the parts bitmap lands on top of it.
            progressBar.draw(canvas);
            progressPixels.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The strip is width by 1 pixels, so a width of 100 gives a 100x1 strip; width must be
     * positive or createBitmap throws.
     */
    public static Bitmap createColorBitmap(int color, int width) {
        Rect rect = new Rect(0, 0, width, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        return bitmap;
    }

}
