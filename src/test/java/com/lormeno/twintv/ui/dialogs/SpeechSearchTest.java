/*
 * Drives the title bar's speech button on the home screen under Robolectric. The helper installs
 * TestSpeechSearchHandler, opens home through the StandInBackend rule and clicks the button. Each
 * test then goes one of two ways. In the first, the microphone permission is granted, recognition
 * results are fed through the shadow SpeechRecognizer, and the test polls until home starts an
 * activity. It then unpacks that intent's pending action to read the films found. In the second,
 * no permission is granted, and the test only inspects the popup dialog and the permission
 * request.
 */
package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.TestSpeechSearchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * J18: with a speech search handler named in the settings, the title bar's speech button listens
 * and searches what it heard, as if typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSearchTest {
    /** The search feature is a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fSearch.status=disabled", "fSearch.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /**
     * Installing the handler must come before opening home, because the test expects the button to
     * be VISIBLE only with a handler present. The visibility assert makes a missing button fail
     * here rather than at the click. The home activity is returned so callers can inspect what it
     * started or requested through its shadow.
     */
    private Activity speechButtonPressed() throws Exception {
        TestSpeechSearchHandler.install();
        Activity home = backend.home(false);
        View button = home.findViewById(R.id.page_speech);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return home;
    }

    @Test
    public void aWordHeardIsSearched() throws Exception {
        // The grant comes before the press, so the press starts listening instead of asking for
        // the permission, which is the path the second test takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity home = speechButtonPressed();

        Bundle heard = new Bundle();
        // The recognizer lists its candidates best first, here two of them. The test expects the
        // search to end with the single film Dragon Valley.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("dragon", "dragons")));
        // getLatestSpeechRecognizer is the recognizer the button's press created. triggerOnResults
        // calls its listener as if speech had been recognized.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        // Waits up to 20 seconds of wall time, idling 100 ms per round through
        // StandInBackend.idle. peekNextStartedActivity leaves the intent queued, so
        // getNextStartedActivity below can still take it.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(home).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
            StandInBackend.idle(100);
        Intent results = shadowOf(home).getNextStartedActivity();

        assertEquals(DetailScreen.class.getName(), results.getComponent().getClassName());
        // The intent carries a pending action whose catalog's first item is itself a Catalog, and
        // the films searched for are the items of that inner catalog.
        Catalog films = (Catalog) TwinTVBaseActivity.takePendingAction(results, null).getCatalog().loadItems().get(0);
        List<String> titles = new ArrayList<>();
        for (Object film : films.loadItems())
            titles.add(((ContentItem2) film).getTitle().toString());
        // The list is compared whole, so an extra match or a different title fails the test.
        assertEquals(Arrays.asList("Dragon Valley"), titles);
    }

    @Test
    public void withoutTheMicrophoneThePopupAsksForItAndStaysOpenForTyping() throws Exception {
        // No RECORD_AUDIO grant here, so pressing the button has to ask for the permission.
        Activity home = speechButtonPressed();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only the first permission of the latest request is checked.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_popover_search);
        // The search field stays enabled so the user can type the query instead of speaking it.
        assertTrue(field.isEnabled());
    }
}
