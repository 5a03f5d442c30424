/*
 * Offers a choice between a normal login and a guest login. The login button opens Login_Pair when
 * the configured login mode is pairingCode, and Login otherwise. The guest button logs in directly
 * with the only anonymous community when exactly one is configured, and otherwise opens
 * Login_Anonymous. Each sub-screen is started with request code 1, and its RESULT_OK is passed on
 * as this screen's own success.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.LoginMode;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.List;

public class Login_Guest extends TwinTVBaseActivity implements View.OnClickListener {
	TextView helpText;
	TextView guestHelpText;
	Button loginButton;
	Button guestLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadStylesheet("css/screens/loginScreen.css");
		super.onCreate(savedInstanceState);
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
		} else {
			setContentView(R.layout.login_guest);
			RelativeLayout loginContent = (RelativeLayout) findViewById(R.id.page_titlebar);
			// The cast needs the title bar's parent to be a FrameLayout; gravity CENTER centres
			// the login content in it.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loginContent.getLayoutParams();
			params.gravity = Gravity.CENTER;
			loginContent.setLayoutParams(params);
			helpText = (TextView) findViewById(R.id.page_text);
			guestHelpText = (TextView) findViewById(R.id.page_text2);
			loginButton = (Button) findViewById(R.id.page_login);
			guestLoginButton = (Button) findViewById(R.id.page_guestlogin);
			if (loginButton != null)
				loginButton.setOnClickListener(this);
			if (guestLoginButton != null)
				guestLoginButton.setOnClickListener(this);
			helpText.setText(Application.getString(TextKey.loginLoginHelp));
			loginButton.setText(Application.getString(TextKey.loginLogin));
			guestHelpText.setText(Application.getString(TextKey.loginGuestHelp));
			guestLoginButton.setText(Application.getString(TextKey.loginGuest));
			// Runs after the lookups because styleTitleViews only styles fields already set and
			// skips null ones.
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
		// No screen model backs this screen.
		return null;
	}

	@Override
	public void onBackPressed() {
		// Tells the caller that no login happened.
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
		// Both help texts share the title style and both buttons the OK button style, in either
		// styler mode.
		if (!IxletecStyler.ixletecEnabled) {
			if (helpText != null)
				helpText.setTextAppearance(this, R.style.form_title);
			if (guestHelpText != null)
				guestHelpText.setTextAppearance(this, R.style.form_title);
			if (loginButton != null)
				loginButton.setTextAppearance(this, R.style.btn_sys);
			if (guestLoginButton != null)
				guestLoginButton.setTextAppearance(this, R.style.btn_sys);
		} else {
			if (helpText != null)
				IxletecStyler.applyStyle(helpText, "label", null, "title", null);
			if (guestHelpText != null)
				IxletecStyler.applyStyle(guestHelpText, "label", null, "title", null);
			if (loginButton != null)
				IxletecStyler.applyStyle(loginButton, "button", null, "ok", null);
			if (guestLoginButton != null)
				IxletecStyler.applyStyle(guestLoginButton, "button", null, "ok", null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.page_login) {
			if(Session.getInstance().getConfig().getLoginMode() == LoginMode.pairingCode) {
				startActivityForResult(new Intent(getApplicationContext(), Login_Pair.class), 1);
			} else {
				startActivityForResult(new Intent(getApplicationContext(), Login.class), 1);
			}
		} else if (v.getId() == R.id.page_guestlogin) {
			List communities = Session.getInstance().getConfig().getAnonymousCommunities();
			// With zero communities the else branch still opens Login_Anonymous, which then shows
			// no rows; with two or more it lets the user choose.
			if (communities.size() == 1) {
				String username = ((Community) communities.get(0)).getUsername();
				String password = ((Community) communities.get(0)).getPassword();
				// Blocks further guest taps once the login starts.
				if (guestLoginButton != null)
					guestLoginButton.setClickable(false);
				new GuestLoginTask(this).executeTask(new String[]{username, password});
			} else
				startActivityForResult(new Intent(getApplicationContext(), Login_Anonymous.class), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from a screen started with request code 1 finishes this one; a cancel
		// leaves it open.
		if (requestCode == 1)
			// Return the resultCode of the full page.
			if (resultCode == RESULT_OK)
				applyScreenTitle();
	}
}
