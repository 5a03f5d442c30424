package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The remote screen's direction pad: a ring with a centre button. A tap sets the view's tag to the
 * key under the finger ("ok" in the centre, else "up", "down", "left" or "right" by the larger
 * distance from the centre) and clicks the view, so the click listener sends that key.
 */
public class JoystickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            float inner = getRadius() / 3;
            String key;
            if (dx * dx + dy * dy <= inner * inner) {
                key = "ok";
            } else if (Math.abs(dx) > Math.abs(dy)) {
                key = dx > 0 ? "right" : "left";
            } else {
                key = dy > 0 ? "down" : "up";
            }
            setTag(key);
            performClick();
        }
        return true;
    }
}
