/*
 * Settings page built like the other settings pages: it inflates the websockets layout, titles the
 * page from two localized strings, hides the icon and wires an optional back label.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;

public class SettingsWebsockets extends AbstractSettingsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a created view handler the app restarts, and onCreate returns before any view is
        // looked up.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.settings_websockets);

        final TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsMasterpinTitle));

        // find icon
        final View pageIcon = findViewById(R.id.page_icon);
        pageIcon.setVisibility(View.GONE);

        // find back label and set listener
        final TextView back = (TextView) findViewById(R.id.page_back);
        // Only set up when the layout provides a back label; findViewById returns null otherwise.
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setText(Application.getString(TextKey.genBack));
            back.setOnClickListener(new BackClickListener2(this));
        }

        // Text styles are applied after every text on the page has been set.
        super.applyTextStyles();
    }

    @Override
    public final void applyTextStyles() {
        super.applyTextStyles();
    }
}
