package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Settings screen for the UI language, built from the settings_languageselection layout with a back label.
 */
public class SettingsLanguageSelection extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.layout.settings_languageselection, TextKey.settingsLanguageTitle);
    }
}
