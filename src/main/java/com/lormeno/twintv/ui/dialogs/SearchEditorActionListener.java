package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * Enter on a popup's search field: the list already follows the text, so the soft keyboard is
 * only hidden.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final PopupBase dialog;
	final EditText searchField;

	SearchEditorActionListener(final PopupBase dialog, final EditText searchField) {
		this.dialog = dialog;
		this.searchField = searchField;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		return true;
	}
}
