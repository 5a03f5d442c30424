/*
 * Builds a compact DetailedItemView with no button list, sets its items directly, and runs
 * ItemButtonsUpdateTask's onPostExecute synchronously. The first test checks that the first item
 * labels the single button, the action icon shows, and the button list stays hidden. The second
 * checks that with no items both the button and the icon are hidden.
 */
package com.lormeno.twintv.ui.views.items;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: a compact detail card shows the first action on its button and the rest behind the action icon. */
@RunWith(RobolectricTestRunner.class)
public class ItemButtonsUpdateTaskTest {

    /**
     * The second constructor argument selects the compact card; the shared WRAP_CONTENT params go
     * to each part that is laid out.
     */
    private static DetailedItemView compactCard() {
        DetailedItemView view = new DetailedItemView(RuntimeEnvironment.getApplication(), true);
        RelativeLayout.LayoutParams part = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // no button list: the single button and the action icon take its place
        view.applyLayoutParams(new ViewGroup.LayoutParams(100, 100), part, part, null, part, part, part, part, null, null, null);
        return view;
    }

    @Test
    public void firstActionGoesOnTheButtonAndTheIconOffersTheOthers() {
        DetailedItemView view = compactCard();
        ((AbstractMediaItemView) view).items = new ArrayList(Arrays.asList(new MenuItem2("m1", "play", "Play", null), new MenuItem2("m2", "rec", "Record", null)));
        // Calling onPostExecute directly applies the items at once on the test thread; the task's
        // result argument is not needed here.
        new ItemButtonsUpdateTask(view).onPostExecute(null);

        TextView button = (TextView) view.findViewById(R.id.item_button);
        assertEquals("Play", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_action).getVisibility());
        // The button list stays GONE because the compact card shows the single button and the icon
        // instead.
        assertEquals(View.GONE, view.findViewById(R.id.item_buttons).getVisibility());
    }

    @Test
    public void withoutActionsACompactCardDropsButtonAndIcon() {
        DetailedItemView view = compactCard();
        ((AbstractMediaItemView) view).items = new ArrayList();
        new ItemButtonsUpdateTask(view).onPostExecute(null);

        assertEquals(View.GONE, view.findViewById(R.id.item_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.item_action).getVisibility());
    }
}
