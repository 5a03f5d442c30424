/*
 * Checks that language rows behave as single choice and that OK writes the last tapped language
 * into the session's config. The screen is built without setup(), and its container and three rows
 * are made by hand, each with a LanguageClickListener, so the test controls which rows exist.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the language rows are single-choice, and OK stores the one tapped last. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Test
    public void okStoresTheLastTappedLanguage() {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        Application config = new Application();
        // The OK handler must write to this same config object, since the last assertion reads the
        // language from it.
        new Session().setConfig(config);
        config.setLanguages(Arrays.asList("en", "nl", "de"));
        config.setLanguage("en");

        // Without setup() the activity's lifecycle does not run, so languageContainer is set by
        // hand on the next line.
        LanguageSelection screen = Robolectric.buildActivity(LanguageSelection.class).get();
        screen.languageContainer = new LinearLayout(screen);
        for (int i = 0; i < 3; i++) {
            TextView row = new TextView(screen);
            row.setOnClickListener(new LanguageClickListener(screen));
            screen.languageContainer.addView(row);
        }
        // Row 0 starts selected to stand for the current language "en", so the test can check that
        // a later tap clears it.
        screen.languageContainer.getChildAt(0).setSelected(true);
        // Rows follow the list order: row 2 is "de" and row 1 is "nl", so tapping 2 and then 1
        // must leave "nl".
        screen.languageContainer.getChildAt(2).performClick();
        screen.languageContainer.getChildAt(1).performClick();
        assertFalse(screen.languageContainer.getChildAt(0).isSelected());

        // onClick is called directly with the OK button rather than through a click.
        screen.onClick(screen.okButton);
        assertEquals("nl", config.getLanguage());
    }
}
