package com.lormeno.twintv.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * Search popup. While typing, the field offers the keywords the content handler proposes for the
 * text (ProposalTask); Enter or a picked proposal searches the text with SearchTask. The genres
 * selected in the session's category filter narrow the search.
 */
public class SearchDialog extends PopupBase implements View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * The session's category filter, null without one; SearchTask reads its selected genres.
	 */
	final CategoryFilter menuDialog;
	final AutoCompleteTextView searchField;

	public SearchDialog(TwinTVBaseActivity activity) {
		super(activity);
		setScreenName("SearchMenu");
		// Both window calls must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_search_popup);
		menuDialog = HandlerRegistry.getInstance().getSession();
		((TextView) findViewById(R.id.d_popover_title)).setText(Application.getString(TextKey.search));
		TextView closeButton = (TextView) findViewById(R.id.d_popover_close);
		closeButton.setText(Application.getString(TextKey.genClose));
		closeButton.setOnClickListener(this);
		searchField = (AutoCompleteTextView) findViewById(R.id.d_popover_search);
		searchField.setHint(Application.getString(TextKey.searchHint));
		searchField.setOnEditorActionListener(this);
		searchField.setOnItemClickListener(this);
		searchField.addTextChangedListener(this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		loadCss("css/popups/catalogSearchPopup.css");
		super.onStart();
		applyPopoverStyle();
	}

	@Override
	public void applyPopoverStyle() {
		super.applyPopoverStyle();
		if (!IxletecStyler.ixletecEnabled) {
			searchField.setTextAppearance(getContext(), R.style.edit_item);
		} else {
			applyButtonStyle((TextView) findViewById(R.id.d_popover_close));
			// Only the style parent of the field; never added to the view tree.
			RelativeLayout searchBar = new RelativeLayout(getContext());
			IxletecStyler.applyStyle(searchBar, "search-bar", null, null, null);
			IxletecStyler.applyStyle(searchField, "text-field", null, "search", searchBar);
		}
	}

	public final String getSearchText() {
		return searchField.getText().toString();
	}

	/**
	 * Searches the text in the field, logged with the given trigger; blank text searches nothing.
	 */
	final void search(ActionEvent trigger) {
		String query = getSearchText().trim();
		if (query.length() > 0) {
			setPendingAction(trigger);
			new SearchTask(this).execute(new String[] { query });
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.d_popover_close) {
			setPendingAction(new ActionEvent(EventCategory.ui, "Closebutton"));
			dismiss();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		search(new ActionEvent(EventCategory.key, "KEYCODE_ENTER"));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The field already holds the picked proposal.
		search(new ActionEvent(EventCategory.ui, "Proposal"));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// ignore
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ignore
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A picked proposal is searched, not proposed on.
		if (s.length() > 0 && !searchField.isPerformingCompletion()) {
			new ProposalTask(this).execute(new String[] { s.toString() });
		}
	}

	/**
	 * The screen saved the text only while this popup was showing; it is shown again with it.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		String text = savedInstanceState.getString("SEARCH_TEXT");
		if (text != null) {
			searchField.setText(text);
			showWithoutLog();
		}
	}

	/**
	 * A drop-down keeps the place it had before the rotation, so an open one is placed again.
	 */
	public final void onOrientationChanged() {
		if (searchField.isPopupShowing()) {
			searchField.dismissDropDown();
			searchField.showDropDown();
		}
	}

	/**
	 * The screen is going away: the popup closes with it.
	 */
	public void destroy() {
		if (isShowing()) {
			dismiss();
		}
	}
}
