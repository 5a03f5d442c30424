package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;

/**
 * Settings screen for the master PIN, built from the settings_changemasterpin layout with a back label.
 */
public class SettingsChangeMasterPin extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a view handler this screen can't be built. The app restarts, and the method
        // returns before any layout is set.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.settings_changemasterpin);

        final TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsMasterpinTitle));

        // find icon
        final View pageIcon = findViewById(R.id.page_icon);
        pageIcon.setVisibility(View.GONE);

        // find back label and set listener
        final TextView back = (TextView) findViewById(R.id.page_back);
        // The layout may have no back label, so it is only shown and wired when present.
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setText(Application.getString(TextKey.genBack));
            back.setOnClickListener(new BackClickListener2(this));
        }

        applyTextStyles();
    }
}
