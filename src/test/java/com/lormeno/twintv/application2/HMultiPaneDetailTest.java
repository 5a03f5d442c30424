/*
 * Builds a DetailedMessageView on a bare FragmentActivity, with no backend. It checks what a read
 * message with a title and a description shows in the phone detail layout. AppHelper and
 * DisplayUtils are set before the view is created. After binding, the view is measured and laid
 * out at 320 by 470 px to check that the description clears the separator.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: on a phone a message (here without an image) shows its texts, uncovered, with the single action button, not the button list. */
@RunWith(RobolectricTestRunner.class)
public class HMultiPaneDetailTest {

    @Test
    public void phoneDetailShowsTheMessageWithTheSingleButton() {
        // A plain FragmentActivity is enough to host the view; no screen of the app is started.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app helpers and display metrics are set from this activity before the view is
        // created.
        AppHelper.initialize(activity);
        AppHelper.setAppContext(activity);
        DisplayUtils.setMetrics(activity.getResources().getDisplayMetrics());
        // One read message without an image; the catalog passed to bind holds only this message.
        Message2 message = new Message2("m1", "Maintenance");
        message.setDescription("No service tonight");
        message.setRead(true);
        List messages = new ArrayList();
        messages.add(message);

        DetailedMessageView view = new DetailedMessageView(activity, null);
        // Applies HMultiPaneDetail's detail layout to the view before it is bound.
        HMultiPaneDetail.layoutDetailView(view);
        // The AppContext pairs a MessageSection menu group with the one-message catalog.
        view.bind(new AppContext(new MenuGroup(null, "MessageSection", null), new Catalog(messages)), message);

        assertEquals("Maintenance", ((TextView) view.findViewById(R.id.item_title)).getText().toString());
        assertEquals("No service tonight", ((TextView) view.findViewById(R.id.item_info)).getText().toString());
        // The button list is GONE, while the single button and its action are shown;
        // assertNotEquals accepts either VISIBLE or INVISIBLE.
        assertEquals(View.GONE, view.findViewById(R.id.item_buttons).getVisibility());
        assertNotEquals(View.GONE, view.findViewById(R.id.item_button).getVisibility());
        assertNotEquals(View.GONE, view.findViewById(R.id.item_action).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_separator).getVisibility());
        // EXACTLY specs force a 320 x 470 px size; layout then gives each child real bounds to
        // compare.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        // Rect.intersects is true when the two boxes overlap, so false means the description stays
        // clear of the separator.
        assertFalse(Rect.intersects(bounds(view.findViewById(R.id.item_info)), bounds(view.findViewById(R.id.item_separator))));
    }

    /**
     * The bounds are relative to the view's parent, so comparing two views makes sense only when
     * they share a parent.
     */
    private static Rect bounds(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }
}
