/*
 * Builds a popup of share choices from a list of menu items, with a cancel entry below them. Each
 * item gets a styled button that keeps the item in its tag. The single click handler uses that tag
 * to tell a share button from the cancel entry. It records the triggering event as the pending
 * popup action and closes the popup. For a share button it then runs the item's action with the
 * AppContext given at construction.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
 * Lists the share actions of the share handlers, one button each. Picking one closes the popup
 * and runs that action on the context the popup was opened from.
 */
public final class ShareDialog extends PopupBase implements View.OnClickListener {
	/**
	 * Passed to each chosen action when it runs; views and styling use the Context given to the
	 * superclass instead.
	 */
	private final AppContext context;

	public ShareDialog(Context activity, AppContext context, List shareActions) {
		super(activity);
		this.context = context;
		setScreenName("SharePopup");
		setButtonName("ShareButton");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_action_menu);

		LinearLayout list = (LinearLayout) findViewById(R.id.d_action_menu_list);
		// Each element must be a MenuItem2 or the cast below throws; an empty list leaves only the
		// cancel entry.
		for (int i = 0; i < shareActions.size(); i++) {
			MenuItem2 item = (MenuItem2) shareActions.get(i);
			TextView button = new ZWTextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			RtlHelper.setMarginsDirectional(params, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2));
			button.setLayoutParams(params);
			button.setText(item.getTitle());
			button.setBackgroundResource(R.drawable.btn_popover_bg_sel);
			button.setGravity(Gravity.CENTER);
			// The tag holds the menu item whose action the button runs.
			button.setTag(item);
			button.setOnClickListener(this);
			// With the style sheet off the fixed popover text style applies; otherwise the sheet's
			// actionButton style is used instead.
			if (!IxletecStyler.ixletecEnabled) {
				button.setTextAppearance(getContext(), R.style.btn_popover);
			} else {
				IxletecStyler.applyStyle(button, "button", "actionButton", null, null);
			}
			list.addView(button);
		}

		TextView cancel = (TextView) findViewById(R.id.d_action_menu_cancel);
		cancel.setText(Application.getString(TextKey.genCancel));
		cancel.setOnClickListener(this);
		// A touch outside cancels the popup without calling onClick, so no pending action is
		// recorded then.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected final void onStart() {
		// The style sheet is loaded before the popup starts, and the popover style is applied only
		// after super.onStart() has run.
		loadCss("css/default.css");
		super.onStart();
		super.applyPopoverStyle();
	}

	@Override
	public final void onClick(View v) {
		// Only share buttons are given a MenuItem2 tag here, so any other view, such as the cancel
		// entry, counts as cancel.
		if (v.getTag() instanceof MenuItem2) {
			MenuItem2 item = (MenuItem2) v.getTag();
			ActionEvent trigger = new ActionEvent(EventCategory.ui, item.getTitle());
			PopupBase.setPendingAction(trigger);
			dismiss();
			// Runs after dismiss(), with the same event that was recorded as pending and with the
			// clicked button as the view.
			item.getAction().execute(context, trigger, v);
		} else {
			PopupBase.setPendingAction(new ActionEvent(EventCategory.ui, "Cancelbutton"));
			dismiss();
		}
	}
}
