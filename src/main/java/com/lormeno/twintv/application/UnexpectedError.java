/*
 * Shows a placeholder text view behind a non-cancellable alert that reports an unexpected error
 * and offers a single Exit button.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

public class UnexpectedError extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView tv = new ZWTextView(this);
        tv.setText("Hello!");
        setContentView(tv);
        final AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        final String message = "Unexpected error. Please retry. If problem persists, ...";

        builder.setMessage(message);
        // Not cancellable, so the back key and taps outside the alert cannot dismiss it; the Exit
        // button is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton("Exit", new FinishClickListener(this));

        // The title and default icon are set on the wrapper, and the title is taken from the
        // localized error string.
        final DialogWrapper dialogWrapper = new DialogWrapper(builder.create());
        dialogWrapper.setTitle(Application.getString(TextKey.genError));
        dialogWrapper.setDefaultIcon();
        dialogWrapper.show(true);

    }

}
