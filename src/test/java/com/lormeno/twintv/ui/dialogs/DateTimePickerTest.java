/*
 * Opens a DateTimePicker on a Robolectric activity whose guide preferences start one day back and
 * span three days. It finds the day NumberPicker and the TimePicker by walking the dialog's views,
 * picks the first day at 21:15 and confirms through onClick. The test checks the day and time that
 * getSelectedDate returns, and that showing the picker again clears the selection to null.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.format.Time;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's schedule option: OK gives the chosen day of the guide at the chosen time. */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    @Test
    public void okGivesTheChosenDayAndTimeAndReopeningForgetsIt() {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        // With an offset of -1 and 3 days, index 0 is yesterday and index 1 is today.
        Preferences.put("epg.days.offset", "-1");
        Preferences.put("epg.days", "3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // Making the anchor the content view puts it in the activity's window before the picker is
        // shown on it.
        activity.setContentView(anchor);
        DateTimePicker picker = new DateTimePicker(activity);
        picker.show(anchor);
        // findChild returns the first match in depth-first order.
        NumberPicker day = findChild(picker.getWindow().getDecorView(), NumberPicker.class);
        TimePicker time = findChild(picker.getWindow().getDecorView(), TimePicker.class);

        // opens on today, the second day of a guide that starts yesterday
        assertEquals(1, day.getValue());
        day.setValue(0);
        time.setCurrentHour(Integer.valueOf(21));
        time.setCurrentMinute(Integer.valueOf(15));
        // onClick is called directly with a null view to confirm the choice.
        picker.onClick(null);

        // The expected date is now minus one day. normalize rolls a monthDay of 0 back into the
        // previous month, so comparing yearDay also works across a month boundary.
        Time expected = new Time();
        expected.setToNow();
        expected.monthDay -= 1;
        expected.normalize(false);
        Time chosen = picker.getSelectedDate();
        assertEquals(expected.yearDay, chosen.yearDay);
        assertEquals(21, chosen.hour);
        assertEquals(15, chosen.minute);

        // Showing the picker again resets the previous choice.
        picker.show(anchor);
        assertNull(picker.getSelectedDate());
    }

    /**
     * Returns the view itself when it has the type; otherwise it searches each child in order,
     * recursing into groups, and returns null when nothing matches.
     */
    private static <T> T findChild(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
