package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui2.views.items.DetailedAssetView;
import com.lormeno.twintv.ui2.views.items.EpgEventDetailView;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J10: the search results open as detail rows, a card per film and per programme, which act on a tap. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /** The search feature is a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fSearch.status=disabled", "fSearch.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    private static View find(View view, Class type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Searches a word through the title bar's search popup of the screen; returns the results screen. */
    public static Activity searchResults(Activity home, String word) throws Exception {
        home.findViewById(R.id.page_search).performClick();
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_popover_search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(home).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            StandInBackend.idle(100);
        return StandInBackend.next(home);
    }

    @Test
    public void aFilmInTheResultsActsAsOnMoviesAndAProgrammeAsOnItsDetail() throws Exception {
        // Sam Reed plays in a film without rights and in the evening news, which has catch-up
        Activity results = searchResults(backend.home(false), "reed");
        View film = find(results.findViewById(R.id.content), DetailedAssetView.class);
        film.performClick();
        assertEquals("Buy films on the operator's web site.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ((android.widget.ListView) ((ViewGroup) results.findViewById(R.id.content)).getChildAt(0)).setSelection(1);
        StandInBackend.idle(300);
        // the first programme, yesterday's, restarts
        EpgEventDetailView programme = (EpgEventDetailView) find(results.findViewById(R.id.content), EpgEventDetailView.class);
        assertTrue(((Event) programme.getItem()).isPast());
        programme.performClick();
        Intent player = shadowOf(results).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals(programme.getItem().getId(), TwinTVBaseActivity.takePendingAction(player, null).getItem().getId());
    }

    private static String text(View card) {
        return ((TextView) card.findViewById(R.id.item_info)).getText().toString();
    }

    @Test
    public void theCardsShowTheFilmsDescriptionAndTheProgrammesTitleTimeAndCredits() throws Exception {
        Activity results = searchResults(backend.home(false), "dragon");

        View film = find(results.findViewById(R.id.content), DetailedAssetView.class);
        // the cards show their texts once their details are loaded in the background
        for (long end = System.currentTimeMillis() + 20000; text(film).isEmpty() && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        assertEquals("Dragon Valley\n\nA young dragon looks for its family.\n\n", text(film));
        // the programmes' row lies under the films' (a row is as high as the list)
        ((android.widget.ListView) ((ViewGroup) results.findViewById(R.id.content)).getChildAt(0)).setSelection(1);
        StandInBackend.idle(300);
        EpgEventDetailView programme = (EpgEventDetailView) find(results.findViewById(R.id.content), EpgEventDetailView.class);
        for (long end = System.currentTimeMillis() + 20000; !text(programme).contains("DIRECTORS") && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        Event event = (Event) programme.getItem();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // the kids channel's film from 18:00 to 20:00, then its title, genre, origin, length and credits
        assertTrue(text(programme), text(programme).startsWith("kids / " + time.format(new Date(event.getStart() * 1000L))
                + " - " + time.format(new Date(event.getEnd() * 1000L)) + "\n"));
        assertTrue(text(programme), text(programme).contains("\n\nDragon Valley\n\n2021 // XX // 120 min\n\n"));
        assertTrue(text(programme), text(programme).endsWith("Max Fox\n\nDIRECTORS\nRay Cole\n"));
    }

    @Test
    public void theRemoteMovesTheHighlightAlongTheFilmsAndProgrammesInTheResults() throws Exception {
        // Ray Cole directed two films: the user presses right in their row and in the programmes'
        // row (search rows, not a channel's) and the second item of each is highlighted
        Activity results = searchResults(backend.home(false), "cole");
        for (int i = 0; i < 2; i++) {
            ((android.widget.ListView) ((ViewGroup) results.findViewById(R.id.content)).getChildAt(0)).setSelection(i);
            StandInBackend.idle(300);
            View row = find(results.findViewById(R.id.content), i == 0 ? DetailedAssetView.class : EpgEventDetailView.class);
            while (!(row instanceof HListView))
                row = (View) row.getParent();
            row.requestFocus();
            results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            StandInBackend.idle(300);
            assertEquals(1, ((HListView) row).getSelectedItemPosition());
            assertTrue(((HListView) row).getSelectedView().isSelected());
        }
    }
}
