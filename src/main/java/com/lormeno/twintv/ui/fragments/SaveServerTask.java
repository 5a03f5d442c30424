package com.lormeno.twintv.ui.fragments;

import android.widget.EditText;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Stores the server address entered on the websockets page under the "nodejsServer" preference.
 */
final class SaveServerTask extends BackgroundTask {

    final SettingsWebsocketsFragment fragment;
    String address;

    SaveServerTask(final SettingsWebsocketsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPreExecute() {
        // Read on the UI thread, before the background part runs.
        address = ((EditText) fragment.rootView.findViewById(R.id.page_editold)).getText().toString();
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        Preferences.put("nodejsServer", address);
        return null;
    }
}
