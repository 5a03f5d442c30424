/*
 * Masks a loaded bitmap with the event image overlay drawable. The drawable is painted across a
 * new ARGB canvas of the same size, then the source is drawn with SRC_IN, so it shows only where
 * the drawable has coverage. The input bitmap is recycled, so callers must use the returned one.
 * AppHelper.initialize must have stored the activity first.
 */
package com.lormeno.twintv.data.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.lormeno.twintv.d3.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.lormeno.twintv.ui.views.components.AntiAliasPaint;

final class EventImageOverlayProcessor implements BitmapProcessor {
    @Override
    public final Bitmap process(Bitmap bitmap) {
        Bitmap output;
        Canvas canvas;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Paint paint = new AntiAliasPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);

        Drawable imageShadow = AppHelper.getActivity().getResources().getDrawable(R.drawable.event_image_overlay);
        imageShadow.setBounds(0, 0, width, height);
        imageShadow.draw(canvas);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        bitmap.recycle();

        return output;
    }
}
