/*
 * One full-width button is added for each entry of the items list, in list order, below the
 * popup's header. Each button is styled with the btn_popover text appearance, or with
 * IxletecStyler's button/actionButton style when that is enabled. A click stores an ActionEvent
 * named by the menu item's id as the pending action, closes the popup and then runs the item's
 * action with the screen state and the clicked view. Cancel and a touch outside only close it.
 * show opens the popup beside the anchor, on whichever side suits the layout direction.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

import java.util.List;

/**
 * Popup with one button per menu item of an item view. A button closes the popup and runs its
 * item's action with the screen state.
 */
public final class ItemActionsDialog extends PopupBase {

    /**
     * Every entry of items must be a MenuItem2; an empty list leaves only the cancel button.
     */
    public ItemActionsDialog(Activity activity, final AppContext screenState, List items) {
        super(activity);
        setScreenName("ItemActions");
        setButtonName("ActionButton");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.d_action_menu);

        LinearLayout list = (LinearLayout) findViewById(R.id.d_action_menu_list);
        for (int i = 0; i < items.size(); i++) {
            // This is final so the click listener below can capture this entry.
            final MenuItem2 menuItem = (MenuItem2) items.get(i);
            TextView button = new ZWTextView(getContext());
            button.setText(menuItem.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.btn_popover_bg_sel);
            if (!IxletecStyler.ixletecEnabled)
                button.setTextAppearance(getContext(), R.style.btn_popover);
            else
                IxletecStyler.applyStyle(button, "button", "actionButton", null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is named after the menu item's id, so each button reports its own
                    // action.
                    ActionEvent trigger = new ActionEvent(EventCategory.ui, menuItem.getId());
                    // The pending action is stored before dismiss, and the popup is already closed
                    // when the item's action runs.
                    setPendingAction(trigger);
                    dismiss();
                    // The view passed on is the clicked button, not the anchor.
                    menuItem.getAction().execute(screenState, trigger, v);
                }
            });
            list.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView cancel = (TextView) findViewById(R.id.d_action_menu_cancel);
        cancel.setText(Application.getString(TextKey.genCancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPendingAction(new ActionEvent(EventCategory.ui, "Cancelbutton"));
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        // The stylesheet is loaded before the base start, and the popover style is applied after
        // it, in the same order as the other popups.
        loadCss("css/default.css");
        super.onStart();
        super.applyPopoverStyle();
    }

    /**
     * Shows the popup next to the given view.
     */
    public void show(View anchor) {
        Rect location = new Rect();
        anchor.getGlobalVisibleRect(location);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Gravity is top plus the start side of the current layout direction.
        lp.gravity = Gravity.TOP | RtlHelper.getStartGravity();
        // In a left-to-right layout, x is the anchor's right edge, so the popup opens beside it.
        // In a right-to-left layout, x is the distance from the screen's right side to the
        // anchor's left edge; a screen width of 1280 and a left edge of 900 give 380.
        lp.x = RtlHelper.isRtl() ? DisplayUtils.getScreenWidth() - location.left : location.right;
        // The popup's top lines up with the anchor's top.
        lp.y = location.top;
        getWindow().setAttributes(lp);
        show();
    }
}
