package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Settings screen for the account, built from the settings_account layout with a back label.
 */
public class SettingsAccount extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.layout.settings_account, TextKey.settingsAccountTitle);
    }
}
