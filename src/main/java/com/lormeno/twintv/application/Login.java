package com.lormeno.twintv.application;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormeno.twintv.application2.CredentialsLoginTask;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Standard login with user name and password. Returns RESULT_OK with
 * com.lormeno.twintv.LoginSucceeded after a successful login, RESULT_CANCELED on back.
 */
public class Login extends TwinTVBaseActivity {

    EditText userName;
    EditText password;
    Button okButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        loadStylesheet("css/screens/loginScreen.css");
        super.onCreate(savedInstanceState);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        userName = new EditText(this);
        userName.setHint(Application.getString(TextKey.loginHintOne));
        password = new EditText(this);
        password.setHint(Application.getString(TextKey.loginHintTwo));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        okButton = new Button(this);
        okButton.setText(Application.getString(TextKey.loginLogin));
        okButton.setOnClickListener(this);
        layout.addView(userName);
        layout.addView(password);
        layout.addView(okButton);
        setContentView(layout);
        setTitle(Application.getString(TextKey.loginTitle));
    }

    @Override
    public void onClick(final View v) {
        if (v != okButton) {
            super.onClick(v);
            return;
        }
        okButton.setClickable(false);
        new CredentialsLoginTask() {
            @Override
            protected void onPostExecute(final Object result) {
                if (result != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("com.lormeno.twintv.LoginSucceeded", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    okButton.setClickable(true);
                }
            }
        }.executeTask(new String[]{userName.getText().toString(), password.getText().toString()});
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
