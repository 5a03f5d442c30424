/*
 * Binds a ColumnRecordingView first to a finished recording and then to a future one, draws it on
 * a bitmap canvas each time, and reads the state icon's drawable resource through Robolectric's
 * shadow. Each check comes after draw. At the 200 by 40 size, the length view must be gone.
 */
package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recordings column: the state icon of an entry follows the clock when the column is redrawn. */
@RunWith(RobolectricTestRunner.class)
public class ColumnRecordingViewTest {

    @Test
    public void theIconShowsTheStateAtDrawingTimeAndSmallScreensHideTheLength() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.setAppContext(activity);
        // A menu group and an empty catalogue make a column context the view can be bound with.
        AppContext column = new AppContext(new MenuGroup("1", "TDetailedChannelScrn", null), new Catalog(new ArrayList()));
        ColumnRecordingView view = new ColumnRecordingView(activity, null);
        // The view is given 200 by 40 and a wrap-content layout for each slot except the one
        // passed as null.
        view.applyLayoutParams(new ViewGroup.LayoutParams(200, 40), params(), params(), params(), null, params());
        ImageView icon = (ImageView) view.findViewById(R.id.recording_icon);
        // now is in seconds; recording multiplies back to milliseconds.
        long now = System.currentTimeMillis() / 1000L;

        // The recording started two hours ago and ended one hour ago, so the icon is the success
        // one.
        view.bind(column, recording(now - 7200, now - 3600));
        view.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(R.drawable.icon_info_npvr_rec_succes, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The recording starts in one hour, so the icon is the planned one.
        view.bind(column, recording(now + 3600, now + 7200));
        view.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(R.drawable.icon_info_npvr_rec_planned, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view.findViewById(R.id.recording_duration).getVisibility());
    }

    /**
     * Builds a recording of one event named News from start and end in seconds. Time.set takes
     * milliseconds, hence the factor 1000.
     */
    private static Recording recording(long start, long end) {
        Time from = new Time();
        from.set(start * 1000L);
        Time to = new Time();
        to.set(end * 1000L);
        return new Recording(new ChannelEvent(new Event("e", "News", from, to), null, 0));
    }

    /**
     * A wrap-content layout, made new for each slot.
     */
    private static RelativeLayout.LayoutParams params() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
