/*
 * Supplies the rows of a search-proposals list: ArrayAdapter inflates each row from the
 * search_proposals layout, then the item_title label is restyled, through IxletecStyler when that
 * styling is enabled or with a fixed bold text appearance otherwise.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.List;

final class SearchProposalAdapter extends ArrayAdapter {
    final SearchDialog dialog;

    public SearchProposalAdapter(SearchDialog searchDialog, Context context, List list) {
        super(context, R.layout.search_proposals, list);
        this.dialog = searchDialog;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = super.getView(i, view, viewGroup);
        TextView textView = (TextView) itemView.findViewById(R.id.item_title);
        if (IxletecStyler.ixletecEnabled) {
            // A fresh ViewStub gets the "item" view style and is then passed as the last argument
            // when styling the title label.
            ViewStub viewStub = new ViewStub(getContext());
            IxletecStyler.applyStyle(viewStub, "view", "item", null, viewGroup);
            IxletecStyler.applyStyle(textView, "label", null, "title", viewStub);
        } else {
            textView.setTextAppearance(getContext(), R.style.s22_bold_black);
        }
        return itemView;
    }
}
