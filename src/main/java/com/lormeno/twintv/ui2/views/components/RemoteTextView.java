package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.RemoteDevice;

/**
 * The remote screen's input field: what is typed goes to the device as its text input. Text the
 * device reports is put in with syncText and is not sent back.
 */
public class RemoteTextView extends EditText implements TextWatcher {

    private RemoteDevice device;
    private boolean syncing;

    public RemoteTextView(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public void setDevice(RemoteDevice device) {
        this.device = device;
    }

    /** Shows the device's text, with the cursor at its end. */
    public void syncText(String text) {
        syncing = true;
        setText(text);
        setSelection(text.length());
        syncing = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!syncing && device != null) {
            HandlerRegistry.getInstance().getRemoteHandlers()[0].sendTextInput(device, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
