package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.interfaces.DiskQuotaSource;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Adds the new recordings to the first recording handler off the UI thread (the handler talks to
 * the server), then logs each one as "RecordingCreate"; DeleteRecordingCallback removes them the
 * same way and logs "RecordingDelete". A handler error is posted to the UI and nothing is logged.
 */
class RecordCallback extends BackgroundTask {
    final Action action;
    final View view;
    final ActionEvent actionEvent;
    private final boolean remove;

    RecordCallback(Action action, View view, ActionEvent actionEvent) {
        this(action, view, actionEvent, false);
    }

    RecordCallback(Action action, View view, ActionEvent actionEvent, boolean remove) {
        this.action = action;
        this.view = view;
        this.actionEvent = actionEvent;
        this.remove = remove;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        DiskQuotaSource handler = HandlerRegistry.getInstance().getRecordingHandlers()[0];
        try {
            for (int i = 0; i < params.length; i++) {
                if (remove) {
                    handler.remove((Recording) params[i]);
                } else {
                    handler.add((Recording) params[i]);
                }
            }
        } catch (HandlerException e) {
            e.printStackTrace();
            TwinTVBaseActivity.postResultToUi(e);
            return null;
        }
        return params;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result != null) {
            Object[] recordings = (Object[]) result;
            for (int i = 0; i < recordings.length; i++) {
                // Log slots: 0 is the recording id, 1 the event id; 2 and 3 stay null.
                String[] logParameters = new String[4];
                logParameters[0] = ((Recording) recordings[i]).getId();
                logParameters[1] = ((Recording) recordings[i]).getEvent().getId();
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(actionEvent, remove ? "RecordingDelete" : "RecordingCreate", logParameters);
            }
        }
    }
}
