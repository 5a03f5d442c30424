/*
 * Fills an item view's action controls in two steps. doInBackground stores the menu items on the
 * view, or an empty list for level-2 search items, and onPostExecute builds whichever control the
 * view has: either a list of buttons, one per item, or a single text button for the first item
 * together with an action icon. Controls that are GONE are treated as absent. The layout must hold
 * either the button list or the button and icon pair, and assertions check this. List buttons run
 * their own item's action, while the single button and the icon send clicks to the view.
 */
package com.lormeno.twintv.ui.views.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWButton;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;

import java.util.ArrayList;

import junit.framework.Assert;

final class ItemButtonsUpdateTask extends BackgroundTask {
    final AbstractMediaItemView view;

    ItemButtonsUpdateTask(AbstractMediaItemView itemView) {
        view = itemView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Level-2 search items get an empty list rather than null, so onPostExecute can still call
        // size().
        if ((view.mediaHandler != null) && (view.mediaHandler == ItemLevel.LEVEL2SEARCHITEM)) {
            view.items = new ArrayList();
        } else {
            view.items = view.getAvailableMenuItems();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // invisible starts as INVISIBLE and may be switched to GONE further down, while gone
        // always holds GONE.
        int invisible = View.INVISIBLE;
        int gone = View.GONE;
        View buttonsView = view.buttonsView;
        TextView buttonView = view.buttonView;
        View actionView = view.actionView;
        // A control that is already GONE counts as absent and is never changed below.
        if ((buttonsView != null) && (buttonsView.getVisibility() == View.GONE)) {
            buttonsView = null;
        }
        if ((buttonView != null) && (buttonView.getVisibility() == View.GONE)) {
            buttonView = null;
        }
        if ((actionView != null) && (actionView.getVisibility() == View.GONE)) {
            actionView = null;
        }
        // A control of the wrong type fails these checks with AssertionFailedError.
        Assert.assertTrue((buttonsView == null) || ((buttonsView instanceof LinearLayout)));
        Assert.assertTrue((buttonView == null) || ((buttonView instanceof TextView)));
        Assert.assertTrue((actionView == null) || ((actionView instanceof ImageView)));
        if (buttonsView != null) {
            // A button list excludes the single button and the action icon.
            boolean noOtherViews = true;
            if ((buttonView != null) || (actionView != null)) {
                noOtherViews = false;
            }
            // The old buttons are removed right after this check, so binding the view again does
            // not add a second set.
            Assert.assertTrue(noOtherViews);
            ((LinearLayout) buttonsView).removeAllViews();
            // Only compact DetailedItemViews hide an empty button list; other views keep the
            // list's current visibility.
            if (((view instanceof DetailedItemView)) && (((DetailedItemView) view).compactLayout)) {
                if (view.items.size() > 0) {
                    buttonsView.setVisibility(View.VISIBLE);
                } else {
                    buttonsView.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < view.items.size(); i++) {
                MenuItem2 menuItem = (MenuItem2) view.items.get(i);
                Button button = new ZWButton(view.getContext(), null);
                button.setSingleLine();
                button.setBackgroundResource(R.drawable.btn_bg_sel);
                button.setSingleLine();
                button.setEllipsize(TextUtils.TruncateAt.END);
                // Full width (-1 is MATCH_PARENT) and wrapped height (-2 is WRAP_CONTENT).
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                RtlHelper.setMarginsDirectional(layoutParams, 0, 0, 0, DisplayUtils.dpToPx(12));
                button.setLayoutParams(layoutParams);
                view.styleActionButton(button);
                button.setText(menuItem.getTitle());
                // Each button's click runs its own menu item, while a long click goes to
                // ItemButtonLongClickListener with this task.
                button.setOnClickListener(new ItemButtonClickListener(this, menuItem));
                button.setOnLongClickListener(new ItemButtonLongClickListener(this));
                ((LinearLayout) buttonsView).addView(button);
            }
        } else if (actionView != null) {
            // With no items, compact DetailedItemViews hide the icon and the button as GONE (8);
            // other views use INVISIBLE, so their space stays.
            if (view.items.size() == 0) {
                boolean detailed = view instanceof DetailedItemView;
                int visibility = 8;
                if ((!detailed) || (!((DetailedItemView) view).compactLayout)) {
                    visibility = invisible;
                }
                actionView.setVisibility(visibility);
                if (buttonView != null) {
                    if ((view instanceof DetailedItemView) && (((DetailedItemView) view).compactLayout)) {
                        invisible = gone;
                    }
                    buttonView.setVisibility(invisible);
                }
            } else {
                // With items, an EpgEventView without an action icon hides the icon as GONE, and
                // every other view starts with it INVISIBLE.
                if ((view instanceof EpgEventView) && (!((EpgEventView) view).hasActionIcon()))
                    invisible = View.GONE;

                actionView.setVisibility(invisible);
                // showAction is 1 when the icon was not set to GONE just above, and only then can
                // it become VISIBLE.
                int showAction = 0;
                if (actionView.getVisibility() != View.GONE)
                    showAction = 1;

                if (buttonView != null) {
                    // The single button shows the first item's title, and the view itself handles
                    // its clicks and long clicks.
                    String firstTitle = ((MenuItem2) this.view.items
                            .get(0)).getTitle();
                    buttonView.setText(firstTitle);
                    buttonView.setVisibility(0);
                    buttonView.setOnClickListener(this.view);
                    buttonView.setOnLongClickListener(this.view);
                    buttonView.setBackgroundResource(R.drawable.btn_bg_sel);
                    buttonView.setSingleLine();
                    this.view.styleActionButton(buttonView);
                    // With the single button present, the icon shows only when there is more than
                    // one item: 1 item gives INVISIBLE and 3 give VISIBLE.
                    if (showAction != 0) {
                        int actionVisibility = View.VISIBLE;
                        if (this.view.items.size() <= 1)
                            actionVisibility = View.INVISIBLE;

                        actionView.setVisibility(actionVisibility);
                    }
                } else if (showAction != 0) {
                    // Here the list holds at least one item, so this sets VISIBLE.
                    int actionVisibility = View.VISIBLE;
                    if (this.view.items.size() == 0)
                        actionVisibility = View.INVISIBLE;

                    actionView.setVisibility(actionVisibility);
                }
                // The icon's clicks and long clicks go to the view, even when the icon is hidden.
                actionView.setOnClickListener(this.view);
                actionView.setOnLongClickListener(this.view);
            }
        }
    }
}
