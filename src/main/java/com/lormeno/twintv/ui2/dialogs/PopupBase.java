/*
 * Base dialog that logs opening and closing and swaps stylesheets. show() logs an OpenPopup action
 * named by the button name and screen name. Closing logs ClosePopup, with the static pendingAction
 * as the cause; back presses, outside touches and buttons set that cause beforehand. pendingAction
 * is shared by all popups, and each non-null value is also passed to
 * TwinTVBaseActivity.setTrigger. Subclasses call loadCss in onStart before super.onStart; onStart
 * applies that sheet and onStop restores the previous one.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

public abstract class PopupBase extends Dialog {

	/**
	 * Four log slots are passed to the logger on open and close; only slot 0, the screen name, is
	 * set here.
	 */
	private String[] logParams = new String[4];
	private CharSequence showButtonName;
	private EventCategory actionType;
	private ViewGroup navigationBar;
	public static ActionEvent pendingAction;
	private String cssPath;
	private String activeCssPath;

	/**
	 * When true, show() clears the name after logging, so a later plain show() warns and skips the
	 * open log.
	 */
	boolean nameIsOneShot = false;

	public PopupBase(Context context) {
		super(context);
	}

	public PopupBase(Context context, int theme) {
		super(context, theme);
	}

	public final void setScreenName(String screenName) {
		logParams[0] = screenName;
	}

	public final void setButtonName(String showButtonName) {
		this.showButtonName = showButtonName;
		this.actionType = EventCategory.ui;
	}

	public final void setActionWithName(EventCategory type, String showButtonName) {
		this.showButtonName = showButtonName;
		this.actionType = type;
	}

	@Override
	public void onBackPressed() {
		setPendingAction(new ActionEvent(EventCategory.key, "KEYCODE_BACK"));
		super.onBackPressed();
	}

	@Override
	public void onDetachedFromWindow() {
		// dismiss() has already logged and left a cause set, so that cause is just cleared here. A
		// null cause means the window went away without dismiss(), so the close is logged now and
		// then cleared.
		if (pendingAction == null) {
			logClose(true);
		} else {
			setPendingAction(null);
		}
		super.onDetachedFromWindow();
		AppHelper.setCurrentDialog(null);
	}

	@Override
	public void show() {
		// Without a name the stack trace is printed but the dialog still shows, with no open log.
		if (showButtonName == null) {
			(new IllegalStateException("You should use show(String showButtonName) or set the name using setShowButtonName(String showButtonName)")).printStackTrace();
		}
		// The returned event is ignored here, unlike in logClose where it supplies the close
		// cause.
		AbstractMediaItemView.takeTrigger();
		if (showButtonName != null) {
			HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(new ActionEvent(actionType, showButtonName), "OpenPopup", logParams);
		}
		if (nameIsOneShot) {
			showButtonName = null;
		}
		super.show();
		// The current-dialog registration set here is cleared in onDetachedFromWindow.
		AppHelper.setCurrentDialog(this);
	}

	/**
	 * Skips only the open log; closing is still logged.
	 */
	public final void showWithoutLog() {
		super.show();
		AppHelper.setCurrentDialog(this);
	}

	public final void showWithName(EventCategory type, final CharSequence showButtonName) {
		this.showButtonName = showButtonName;
		this.actionType = type;
		nameIsOneShot = true;
		show();
	}

	@Override
	public void dismiss() {
		logClose(false);
		super.dismiss();
	}

	private void logClose(boolean torn) {
		// The cause is chosen in this order: an existing pendingAction, then
		// AbstractMediaItemView.takeTrigger(), then a system APPLICATION_CLOSED event.
		if (pendingAction == null) {
			setPendingAction(AbstractMediaItemView.takeTrigger());
			if (pendingAction == null) {
				setPendingAction(new ActionEvent(EventCategory.system, "APPLICATION_CLOSED"));
			}
		}
		// When the logging handler is missing, the cause is still set but nothing is logged.
		if (HandlerRegistry.getInstance() != null && HandlerRegistry.getInstance().getLoggingHandlers() != null && HandlerRegistry.getInstance().getLoggingHandlers()[0] != null) {
			HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(pendingAction, "ClosePopup", logParams);
		}
		// On dismiss the cause is left set, so onDetachedFromWindow can tell the close was already
		// logged.
		if (torn) {
			setPendingAction(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An ACTION_DOWN outside the decor view's bounds is recorded as the cause; the cancel that
		// Dialog performs for outside touches then logs it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < 0 || event.getX() > this.getWindow().getDecorView().getWidth() || event.getY() < 0 || event.getY() > this.getWindow().getDecorView().getHeight())) {
			setPendingAction(new ActionEvent(EventCategory.key, "KEYCODE_TOUCH"));
		}
		return super.onTouchEvent(event);
	}

	/**
	 * This is static, so any popup's action overwrites the cause seen by all popups.
	 */
	public static void setPendingAction(ActionEvent action) {
		pendingAction = action;
		if (action != null) {
			TwinTVBaseActivity.setTrigger(action);
		}
	}

	/**
	 * Remembers the style sheet for this dialog; it is loaded in onStart().
	 * Call this in onStart() before calling super.onStart()
	 * @param fileName css file to use for this dialog
	 * @return the active css name (to switch back)
	 */
	protected final String loadCss(String fileName) {
		// Records the current sheet name for onStop to restore and returns it to the caller.
		activeCssPath = IxletecStyler.getStyleSheetName();
		cssPath = fileName;
		return activeCssPath;
	}

	/**
	 * On start, load the new stylesheet. On stop, switch back to the original stylesheet.
	 */
	@Override
	protected void onStart() {
		IxletecStyler.initStyleSheet(getContext(), cssPath);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// A sheet is restored only if loadCss was called.
		if (activeCssPath != null) {
			//revert to the original style sheet.
			IxletecStyler.initStyleSheet(getContext(), activeCssPath);
		}
		super.onStop();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Closes the popup.
	 */

	public void closePopup() {
		this.dismiss();
	}

	/**
	 * Style the Title and close button of the popup based on styles.xml or ixletec
	 */
	public void applyPopoverStyle() {
		// This detached layout is the style parent that applyButtonStyle uses, so applyButtonStyle
		// needs this method to have run first.
		navigationBar = new RelativeLayout(this.getContext());
		IxletecStyler.applyStyle(navigationBar, "navigation-bar", "popover", null, null);
		TextView title = (TextView) this.findViewById(R.id.d_popover_title);
		TextView cancel = (TextView) this.findViewById(R.id.d_action_menu_cancel);
		if (!IxletecStyler.ixletecEnabled) {
			// Null checks let layouts without a title or cancel view share this method.
			if (title != null) {
				title.setTextAppearance(this.getContext(), R.style.popover_title);
			}
			if (cancel != null) {
				cancel.setTextAppearance(this.getContext(), R.style.popover_title);
			}
		} else {
			IxletecStyler.applyStyle(title, "label", null, "title", navigationBar);
			IxletecStyler.applyStyle(cancel, "button", null, "cancel", navigationBar);
		}
	}

	/**
	 * style a navigation bar button based on ixletec or styles.xml styles
	 * @param button the button to style
	 */
	protected final void applyButtonStyle(TextView button) {
		if (!IxletecStyler.ixletecEnabled) {
			button.setTextAppearance(this.getContext(), R.style.s12_bold_white_shadow_black);
		} else {
			IxletecStyler.applyStyle(button, "bar-button-item", null, null, navigationBar);
		}
	}
}
