/*
 * Fixed-size item view that shows an action button only when the item offers menu items. bind runs
 * the base binding, then refreshTitle, then setupClick. refreshTitle builds an ItemActionsDialog
 * from getAvailableMenuItems and screenState and hands it to an ActionClickListener on the action
 * view.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialog;

import java.util.List;

public class VodNodeView extends AbstractMediaItemView {
    public VodNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(AppContext ic, ContentItem2 contentItem) {
        super.bind(ic, contentItem);

        refreshTitle();
        setupClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the node dimensions regardless of the parent's specs, truncated to whole pixels.
        int width = (int) getContext().getResources().getDimension(R.dimen.vodnodeview_width);
        int height = (int) getContext().getResources().getDimension(R.dimen.vodnodeview_height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public final void refreshTitle() {
        super.refreshTitle();

        View actionView = findViewById(R.id.item_action2);
        // A dialog is built on every refreshTitle, even without an action view; it holds the
        // available actions.
        List actions = getAvailableMenuItems();
        ItemActionsDialog dialog = new ItemActionsDialog(AppHelper.getActivity(), screenState, actions);

        // With no actions the view becomes INVISIBLE rather than GONE, so it keeps its space and
        // the layout does not shift from item to item.
        if (actionView != null && actions.size() > 0) {
            actionView.setVisibility(View.VISIBLE);

            actionView.setOnClickListener(new ActionClickListener(this, dialog));
        } else if (actionView != null) {
            actionView.setVisibility(View.INVISIBLE);
        }
    }
}
