package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.List;

/**
 * Fetches the keywords the content handler proposes for the typed text and offers them in the
 * search field's drop-down, unless the text changed meanwhile.
 */
final class ProposalTask extends BackgroundTask {
	final SearchDialog dialog;
	private String prefix;

	ProposalTask(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		this.prefix = (String) params[0];
		ContentReference reference = new ContentReference("zw:assets?keywords:" + this.prefix);
		return HandlerRegistry.getInstance().getContentHandlers(reference)[0].getKeywordSuggestions(reference);
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (dialog.isShowing() && prefix.equals(dialog.getSearchText())) {
			dialog.searchField.setAdapter(new SearchProposalAdapter(dialog, dialog.getContext(), (List) result));
			dialog.searchField.showDropDown();
		}
	}
}
