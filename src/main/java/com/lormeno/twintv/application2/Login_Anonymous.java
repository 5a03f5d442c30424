/*
 * Lets a user log in as a guest by picking one of the configured anonymous communities. Each
 * community becomes a styled text row in a vertical layout, and the first row starts selected. OK
 * finds the selected row's community by index and starts an AnonymousLoginTask with its username
 * and password. Success goes back to the caller as RESULT_OK with a LoginSucceeded extra, while
 * back returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.Iterator;
import java.util.List;

public class Login_Anonymous extends TwinTVBaseActivity implements View.OnClickListener {
	TextView titleText;
	LinearLayout communitiesLayout;
	/**
	 * Read once when the instance is created; row i in the layout stands for element i of this
	 * list, which onClick relies on.
	 */
	List communities = Session.getInstance().getConfig().getAnonymousCommunities();
	Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadStylesheet("css/screens/loginScreen.css");
		super.onCreate(savedInstanceState);
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
		} else {
			setContentView(R.layout.login_anonymous);
			// Styling runs before the lookups below because styleTitleViews finds titleText and
			// okButton itself, so the null checks that follow then find them set.
			styleTitleViews();
			if (titleText == null)
				titleText = (TextView) findViewById(R.id.page_text);
			if (okButton == null)
				okButton = (Button) findViewById(R.id.page_ok);
			okButton.setOnClickListener(this);
			titleText.setText(Application.getString(TextKey.loginGuestSelectComm));
			okButton.setText(Application.getString(TextKey.loginLogin));
			if (communitiesLayout == null)
				communitiesLayout = (LinearLayout) findViewById(R.id.page_communities);
			List communities = this.communities;
			Iterator<Community> i = communities.iterator();
			while (i.hasNext()) {
				Community community = i.next();
				Drawable background;
				// Picks the row shape by position: three communities get top, middle and bottom
				// backgrounds, and a single community gets the top one.
				if (communities.indexOf(community) == 0)
					background = getResources().getDrawable(R.drawable.form_top_bg_sel);
				else if (communities.indexOf(community) == communities.size() - 1)
					background = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
				else
					background = getResources().getDrawable(R.drawable.form_mid_bg_sel);
				ZWTextView textView = new ZWTextView(this);
				if (!IxletecStyler.ixletecEnabled)
					textView.setTextAppearance(this, R.style.btn_language);
				else
					IxletecStyler.applyStyle(textView, "button", null, null, communitiesLayout);
				textView.setText(community.getName());
				textView.setBackgroundDrawable(background);
				RtlHelper.setPaddingDirectional(textView, DisplayUtils.dpToPx(20), 0, 0, 0);
				textView.setOnClickListener(new CommunitySelectListener(this));
				communitiesLayout.addView(textView);
			}
			// The first row starts selected when there is at least one community.
			if (communitiesLayout.getChildCount() > 0) {
				communitiesLayout.getChildAt(0).setSelected(true);
				// Without the styler the first row also gets the selected text appearance; with
				// it, only the selected state is set.
				if (!IxletecStyler.ixletecEnabled)
					((TextView) communitiesLayout.getChildAt(0)).setTextAppearance(this, R.style.btn_language_selected);
			}
		}
	}

	@Override
	protected final void refreshContent() {
		// nothing to do here
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (false);
	}

	@Override
	public final AppContext getCurrentScreen() {
		// No screen model backs this screen.
		return null;
	}

	@Override
	public void onBackPressed() {
		// An empty intent with RESULT_CANCELED tells the caller no login happened.
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	/**
	 * Reports a successful login to the caller with the LoginSucceeded extra and closes the
	 * screen.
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
			titleText = (TextView) findViewById(R.id.page_text);
		if (okButton == null)
			okButton = (Button) findViewById(R.id.page_ok);
		LinearLayout communitiesView = (LinearLayout) findViewById(R.id.page_communities);
		// Without the styler fixed text appearances are used; with it, the title, OK button and
		// community container get styler roles, each skipped when its view is missing.
		if (!IxletecStyler.ixletecEnabled) {
			if (titleText != null)
				titleText.setTextAppearance(this, R.style.form_title);
			if (okButton != null)
				okButton.setTextAppearance(this, R.style.btn_sys);
		} else {
			if (titleText != null)
				IxletecStyler.applyStyle(titleText, "label", null, "title", null);
			if (okButton != null)
				IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
			if (communitiesView != null)
				IxletecStyler.applyStyle(communitiesView, "view", "choiceContainer", null, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.page_ok) {
			// Each selected row starts a login with the community at the same index.
			for (int i = 0; i < communitiesLayout.getChildCount(); i++)
				if (communitiesLayout.getChildAt(i).isSelected()) {
					String username = ((Community) communities.get(i)).getUsername();
					String password = ((Community) communities.get(i)).getPassword();
					// Further taps on OK are blocked once a login starts.
					if (okButton != null)
						okButton.setClickable(false);
					new AnonymousLoginTask(this).executeTask(new String[]{username, password});
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request code 1 that returns RESULT_OK ends this screen as a success
		// too.
		if (requestCode == 1)
			// Return the resultCode of the full page.
			if (resultCode == RESULT_OK)
				applyScreenTitle();
	}
}
