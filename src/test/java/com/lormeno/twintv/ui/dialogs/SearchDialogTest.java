/*
 * Drives a search from the home screen's search button. It types a word into the popover's search
 * field, fires the keyboard's search action, and idles until an activity start is recorded or 20 s
 * pass. The started intent's pending action then carries a catalog of two catalogs: "Movies" with
 * one film, and "TV programmes" with several events, each titled "Dragon Valley".
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18: the title bar's search button searches a word among the stand-in's films and programmes. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
    /** The search feature is a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fSearch.status=disabled", "fSearch.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    @Test
    public void searchButtonFindsTheFilmsAndProgrammesOfAWord() throws Exception {
        Activity home = backend.home(false);
        View button = home.findViewById(R.id.page_search);
        // The button has to be visible before the click; the rule's license setup is what this
        // test depends on.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_popover_search);
        field.setText("dragon");
        // onEditorAction with IME_ACTION_SEARCH submits the text as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The 20 s wall-clock deadline bounds the wait, with each round idling 100 ms.
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(home).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            StandInBackend.idle(100);
        Intent results = shadowOf(home).getNextStartedActivity();

        // the results screen gets the results as its navigation context
        assertEquals(DetailScreen.class.getName(), results.getComponent().getClassName());
        // The pending action of the started intent holds the results catalog; its top-level items
        // are catalogs, not films.
        List found = TwinTVBaseActivity.takePendingAction(results, null).getCatalog().loadItems();
        assertEquals(2, found.size());
        // Films come first and programmes second.
        Catalog films = (Catalog) found.get(0);
        assertEquals("Movies", films.getLabel());
        assertEquals(1, films.loadItems().size());
        assertEquals("Dragon Valley", ((ContentItem2) films.loadItems().get(0)).getTitle().toString());
        Catalog programmes = (Catalog) found.get(1);
        assertEquals("TV programmes", programmes.getLabel());
        // The test requires more than one programme, and the loop below requires every one of them
        // to carry the same title.
        assertTrue(programmes.loadItems().size() > 1);
        for (Object event : programmes.loadItems())
            assertEquals("Dragon Valley", ((ContentItem2) event).getTitle().toString());
    }
}
