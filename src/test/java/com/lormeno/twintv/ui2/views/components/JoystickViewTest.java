/*
 * Checks JoystickView's tap handling: a 200 by 200 view gets a down and an up event at three
 * points, and the click listener records the tag the view has at each click.
 */
package com.lormeno.twintv.ui2.views.components;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: a tap on the tablet joystick clicks it with the key under the finger as its tag. */
@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {

    /**
     * Both events share one timestamp; the view's own onTouchEvent turns the pair into a click.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theCentreIsOkAndTheRingGivesTheDirection() {
        JoystickView joystick = new JoystickView(RuntimeEnvironment.getApplication(), null);
        // The view is laid out by hand so it has a size, with its centre at 100, 100.
        joystick.layout(0, 0, 200, 200);
        final List<Object> keys = new ArrayList<Object>();
        // The listener reads the tag when the click fires, so each entry is the key for that tap.
        joystick.setOnClickListener(v -> keys.add(v.getTag()));

        // 110, 95 lies about 11 from the centre and reads as ok. 180, 120 lies 80 right and 20
        // down, so right. 60, 10 lies 40 left and 90 up, so up.
        tap(joystick, 110, 95);
        tap(joystick, 180, 120);
        tap(joystick, 60, 10);
        assertEquals(List.of("ok", "right", "up"), keys);
    }
}
