package com.lormeno.twintv.application;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * The form of the login screen, which Login and MasterPincode share: text fields one below the
 * other, then an OK button, in the login screen's style. Back returns RESULT_CANCELED.
 */
public abstract class LoginForm extends TwinTVBaseActivity {

    Button okButton;
    private LinearLayout form;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        loadStylesheet("css/screens/loginScreen.css");
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        setContentView(form);
    }

    /** Adds a text field with the given hint below the ones added before. */
    final EditText addField(final TextKey hint) {
        final EditText field = new EditText(this);
        field.setHint(Application.getString(hint));
        form.addView(field);
        return field;
    }

    /** Adds the OK button, labelled label, below the fields; its clicks go to onClick. */
    final void addOkButton(final TextKey label) {
        okButton = new Button(this);
        okButton.setText(Application.getString(label));
        okButton.setOnClickListener(this);
        form.addView(okButton);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void refreshContent() {
        // nothing to refresh
    }

    @Override
    public AppContext getCurrentScreen() {
        return null;
    }
}
