/*
 * Collects a pairing code and logs in with it. OK reads the code field, blocks the OK button and
 * starts a PairLoginTask given the code and that button. Cancel goes through the back path, which
 * returns RESULT_CANCELED. Success goes back to the caller as RESULT_OK with a LoginSucceeded
 * extra.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.IxletecStyler;

public class Login_Pair extends TwinTVBaseActivity implements View.OnClickListener {
	TextView titleText;
	EditText codeField;
	Button okButton;
	Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadStylesheet("css/screens/loginScreen.css");
		super.onCreate(savedInstanceState);
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
		} else {
			setContentView(R.layout.login_pair);
			if (titleText == null)
				titleText = (TextView) findViewById(R.id.page_text);
			if (codeField == null)
				codeField = (EditText) findViewById(R.id.page_edit);
			if (okButton == null)
				okButton = (Button) findViewById(R.id.page_ok);
			if (cancelButton == null)
				cancelButton = (Button) findViewById(R.id.page_cancel);
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			titleText.setText(Application.getString(TextKey.loginPairTitle));
			codeField.setHint(Application.getString(TextKey.loginPairHint));
			okButton.setText(Application.getString(TextKey.loginPairOK));
			cancelButton.setText(Application.getString(TextKey.genCancel));
			// Runs after setContentView because styleTitleViews looks up any view field that is
			// still null.
			styleTitleViews();
		}
	}

	@Override
	protected final void refreshContent() {
		// nothing to do here
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return (false);
	}

	@Override
	public final AppContext getCurrentScreen() {
		return null;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	/**
	 * Reports success with the LoginSucceeded extra and closes the screen.
	 */
	final void applyScreenTitle() {
		Intent intent = new Intent();
		intent.putExtra("com.lormeno.twintv.LoginSucceeded", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void styleTitleViews() {
		super.styleTitleViews();
		if (titleText == null)
			titleText = (TextView) findViewById(R.id.page_text1);
		if (okButton == null)
			okButton = (Button) findViewById(R.id.page_ok);
		if (cancelButton == null)
			cancelButton = (Button) findViewById(R.id.page_ok);
		if (codeField == null)
			codeField = (EditText) findViewById(R.id.page_edit);
		// The code field is kept to one line, cut with an ellipsis at its end, and aligned left
		// and vertically centred, in either styler mode.
		codeField.setSingleLine(true);
		codeField.setEllipsize(TextUtils.TruncateAt.END);
		codeField.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
		// Without the styler fixed text appearances apply; with it, each view gets its styler
		// role, and missing views are skipped.
		if (!IxletecStyler.ixletecEnabled) {
			if (titleText != null)
				titleText.setTextAppearance(this, R.style.form_title);
			if (okButton != null)
				okButton.setTextAppearance(this, R.style.btn_sys);
			if (cancelButton != null)
				cancelButton.setTextAppearance(this, R.style.btn_sys);
			if (codeField != null)
				codeField.setTextAppearance(this, R.style.edit_item);
		} else {
			if (titleText != null)
				IxletecStyler.applyStyle(titleText, "label", null, "title", null);
			if (okButton != null)
				IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
			if (cancelButton != null)
				IxletecStyler.applyStyle(cancelButton, "button", null, "cancel", null);
			if (codeField != null)
				IxletecStyler.applyStyle(codeField, "text-field", null, "code", null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.page_ok) {
			// The code is passed exactly as typed; an empty field yields an empty string.
			String code = codeField.getText().toString();
			View okButton = findViewById(R.id.page_ok);
			okButton.setClickable(false);
			// The code reaches the task through its constructor, so the parameter array is empty.
			new PairLoginTask(this, code, okButton).executeTask(new String[0]);
		} else if (v.getId() == R.id.page_cancel) {
			// Cancel shares the back path and so returns RESULT_CANCELED.
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request code 1 that returns RESULT_OK closes this screen with
		// success as well.
		if (requestCode == 1)
			// Return the resultCode of the full page.
			if (resultCode == RESULT_OK)
				applyScreenTitle();
	}
}
