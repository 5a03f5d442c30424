package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data2.model.ActionEvent;

/** Removes recordings from the first recording handler and logs each as "RecordingDelete" (see RecordCallback). */
final class DeleteRecordingCallback extends RecordCallback {
    DeleteRecordingCallback(Action action, View view, ActionEvent actionEvent) {
        super(action, view, actionEvent, true);
    }
}
