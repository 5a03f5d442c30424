package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Settings screen with version and legal texts, built from the settings_about layout with a back label.
 */
public class SettingsAbout extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.layout.settings_about, TextKey.settingsAboutTitle);
    }
}
