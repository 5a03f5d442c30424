/*
 * Drag-and-drop list adapter for a ServiceListPopup that styles each row's editable title after
 * the superclass builds the row. Without IxletecStyler, a fixed text appearance is applied. With
 * it, the row is styled as "edit" while the popup's currentState is ItemViewMode.edit and as
 * "normal" otherwise, and the title is styled as a label of that row.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

final class EditableItemAdapter extends com.ericharlow.dragndrop.DragNDropAdapter
{
    final ServiceListPopup dialog;
    
    public EditableItemAdapter(final ServiceListPopup dialog, final Context context, final Catalog catalog, final View.OnClickListener listener) {
        super(context, catalog, listener);
        this.dialog = dialog;
    }
    
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        final View view2 = super.getView(n, view, viewGroup);
        final TextView textView = (TextView)view2.findViewById(R.id.listview_item_editable_title);
        if (!IxletecStyler.ixletecEnabled) {
            textView.setTextAppearance(this.dialog.getContext(), R.style.view_search_proposal);
        }
        else {
            // currentState is read on each getView, so rows restyle only when the list redraws
            // after the popup changes state.
            IxletecStyler.applyStyle(view2, "view", ((this.dialog.currentState == ItemViewMode.edit) ? "edit" : "normal"), null, viewGroup);
            IxletecStyler.applyStyle(textView, "label", null, "title", view2);
        }
        return view2;
    }
}
