package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Settings screen for the master PIN, built from the settings_changemasterpin layout with a back label.
 */
public class SettingsChangeMasterPin extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.layout.settings_changemasterpin, TextKey.settingsMasterpinTitle);
    }
}
