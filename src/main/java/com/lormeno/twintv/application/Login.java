/*
 * Login screen with user name and password, built on LoginForm's layout. onCreate adds the two
 * fields and the OK button in order. A click on OK hands both texts to a CredentialsLoginTask,
 * whose onPostExecute either finishes with the success extra or re-enables OK for another try.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lormeno.twintv.application2.CredentialsLoginTask;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Standard login with user name and password. Returns RESULT_OK with
 * com.lormeno.twintv.LoginSucceeded after a successful login, RESULT_CANCELED on back.
 */
public class Login extends LoginForm {

    EditText userName;
    EditText password;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userName = addField(TextKey.loginHintOne);
        password = addField(TextKey.loginHintTwo);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addOkButton(TextKey.loginLogin);
        setTitle(Application.getString(TextKey.loginTitle));
    }

    @Override
    public void onClick(final View v) {
        // Any view other than OK goes to the base activity's click handling.
        if (v != okButton) {
            super.onClick(v);
            return;
        }
        // OK stays unclickable while the task runs, so a second tap cannot start a second login. A
        // null result turns it back on, and the entered texts stay in place.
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
}
