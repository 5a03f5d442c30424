package com.lormeno.twintv.application;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;

/**
 * Settings menu screen, built from the settings_main layout. Its back label stays hidden
 * (AbstractSettingsActivity.updateBackButton); extra-large screens show the chosen page beside the menu.
 */
public class SettingsMain extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a view handler this screen can't be built. The app restarts, and the method
        // returns before any layout is set.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.settings_main);

        final TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText(Application.getString(TextKey.settingsTitle));

        applyTextStyles();
    }
}
