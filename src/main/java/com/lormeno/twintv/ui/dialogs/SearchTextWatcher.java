/*
 * Text watcher for the dialog's search field that refilters the event list after each edit. The
 * day views stay visible while the filter is empty or searchMode is 1 and are hidden otherwise.
 * The whole list adapter is then rebuilt through buildAdapter with the current text, so each
 * keystroke replaces the list's adapter.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

final class SearchTextWatcher implements TextWatcher {
	final StartOverDialog dialog;

	final EditText searchField;


	SearchTextWatcher(final StartOverDialog dialog, final EditText searchField) {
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
		String filter = searchField.getText() == null ? null : searchField.getText().toString();

		// The null check covers the selector layout, which fills only three of the four slots in
		// dayViews.
		for (int i=0; i < dialog.dayViews.length; i++) {
			if (dialog.dayViews[i] != null)
                dialog.dayViews[i].setVisibility( (filter == null || filter.length() == 0 || dialog.searchMode == 1 ? View.VISIBLE : View.GONE) );
		}

		// The adapter is rebuilt rather than filtered in place, so the list's scroll position
		// resets on every edit.
		ListAdapter adapter = dialog.buildAdapter(filter);
		dialog.listView.setAdapter(adapter);
    }
}
