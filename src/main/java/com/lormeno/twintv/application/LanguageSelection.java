/*
 * Lists each configured language as a row and marks the one that matches the session's current
 * language. OK writes every language whose row is selected to the session config and to the
 * "language" preference, then finishes with RESULT_OK and the "SelectLanguageSucceeded" extra.
 * Back finishes with RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

public class LanguageSelection extends TwinTVBaseActivity implements View.OnClickListener {

	Button okButton;

	LinearLayout languageContainer;

	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stylesheet is loaded before super.onCreate runs.
		loadStylesheet("css/screens/languageSelectionScreen.css");
		super.onCreate(savedInstanceState);

		// Without the view handler the app is restarted and setup stops.
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
			return;
		}

		setContentView(R.layout.languageselection);
		styleTitleViews();
		// The title bar is centred; the cast assumes its parent is a FrameLayout.
		RelativeLayout title = (RelativeLayout) findViewById(R.id.page_titlebar);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		title.setLayoutParams(lp);

		okButton = (Button) findViewById(R.id.page_ok);
		titleText = (TextView) findViewById(R.id.page_text);
		languageContainer = (LinearLayout) findViewById(R.id.page_languages);

		// Only the OK button uses this activity as its click listener; each language row gets its
		// own LanguageClickListener.
		okButton.setOnClickListener(this);

		titleText.setText(Application.getString(TextKey.settingsLanguageDlgTitle));
		okButton.setText(Application.getString(TextKey.genOk));

		List<String> languages = Session.getInstance().getConfig().getLanguages();
		String currentLanguage = Session.getInstance().getConfig().getLanguage();
		for (int i = 0; i < languages.size(); i++) {
			String language = languages.get(i);

			Drawable layout = null;
			// Picks a background by position; three languages get top, mid and bottom, and a
			// single language gets the single background.
			if (languages.size() == 1) {
				layout = getResources().getDrawable(R.drawable.form_single_bg_sel);
			} else if (i == 0) {
				layout = getResources().getDrawable(R.drawable.form_top_bg_sel);
			} else if (i == languages.size() - 1) {
				layout = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
			} else {
				layout = getResources().getDrawable(R.drawable.form_mid_bg_sel);
			}

			TextView button = new ZWTextView(this);

			if (!IxletecStyler.ixletecEnabled) {
				button.setTextAppearance(this, R.style.btn_language);
			} else {
				IxletecStyler.applyStyle(button, "button", null, null, languageContainer);
			}

			button.setText(Application.getLanguageString(language));
			button.setBackgroundDrawable(layout);
			// Adds a 20 dp start padding, mirrored in right-to-left layouts.
			RtlHelper.setPaddingDirectional(button, DisplayUtils.dpToPx(20), 0, 0, 0);
			button.setOnClickListener(new LanguageClickListener(this));

			// The current language is matched by string equality; before the first choice no row
			// is selected.
			if (language.equals(currentLanguage)) {
				button.setSelected(true);
				if (!IxletecStyler.ixletecEnabled) {
					button.setTextAppearance(this, R.style.btn_language_selected);
				}
			}

			// Rows are added in the order of the languages list, and onClick relies on child index
			// i matching languages.get(i).
			languageContainer.addView(button);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected final void refreshContent() {

	}

	@Override
	public final AppContext getCurrentScreen() {
		// This screen has no AppContext.
		return null;
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity.
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		List<String> languages = Session.getInstance().getConfig().getLanguages();
		// If several rows are selected, the last one wins; if none is selected, the language stays
		// as it was, but RESULT_OK is still returned.
		for (int i = 0; i < languageContainer.getChildCount(); i++) {
			if (languageContainer.getChildAt(i).isSelected()) {
				Session.getInstance().getConfig().setLanguage(languages.get(i));
				Preferences.setValue("language", languages.get(i));
			}
		}

		Intent intent = new Intent();
		intent.putExtra("com.lormeno.twintv.SelectLanguageSucceeded", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void styleTitleViews() {

		// Views are looked up locally because onCreate calls this before the fields are assigned.
		super.styleTitleViews();

		TextView titleText = (TextView) findViewById(R.id.page_text);
		LinearLayout languageContainer = (LinearLayout) findViewById(R.id.page_languages);
		Button okButton = (Button) findViewById(R.id.page_ok);

		titleText.setGravity(Gravity.CENTER);
		if (!IxletecStyler.ixletecEnabled) {
			titleText.setTextAppearance(this, R.style.form_title);
			okButton.setTextAppearance(this, R.style.btn_sys);
		} else {
			IxletecStyler.applyStyle(titleText, "label", null, "title", null);
			IxletecStyler.applyStyle(languageContainer, "view", "choiceContainer", null, null);
			IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
		}
	}
}
