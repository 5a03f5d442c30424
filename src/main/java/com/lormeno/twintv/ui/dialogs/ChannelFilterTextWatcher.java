package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Lists on every edit of the channel selector's search field only the channels whose title holds
 * the text.
 */
final class ChannelFilterTextWatcher implements TextWatcher {
	final ChannelSelectorDialog dialog;
	final EditText searchField;

	ChannelFilterTextWatcher(final ChannelSelectorDialog dialog, final EditText searchField) {
		this.dialog = dialog;
		this.searchField = searchField;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// ignore
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// ignore
	}

	@Override
	public final void afterTextChanged(Editable s) {
		dialog.menuList.setAdapter(dialog.createSearchAdapter(searchField.getText().toString()));
	}
}
