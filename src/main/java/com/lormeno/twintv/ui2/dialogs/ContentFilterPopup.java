/*
 * Builds a dialog that shows the caller's filter rows, followed by a header and one row per
 * category from the CategoryFilter, using String pairs of label and row kind. A tap on the license
 * row toggles the entitlement check. A tap on the adult row asks for a PIN, and PinDismissListener
 * toggles the filter after a correct entry. A tap on any other row toggles a category. Each toggle
 * refreshes the adapter. OK posts a content-filter-changed notification when the constructor flag
 * allows it, then dismisses the dialog, which PopupBase logs.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.notifications.ContentFilterNotification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.dialogs.PinDialog;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.PinVerifier;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.ContentFilterAdapter;

import java.util.ArrayList;

/**
 * Popup for content filtering.<br>
 *
 * Displays a list of filterable items: categories, the adult filter and the license filter.
 */
public final class ContentFilterPopup extends PopupBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	CategoryFilter filterData;
	Context context;

	ContentFilterAdapter adapter;
	private ArrayList filterItems;
	private ListView listView;
	private TextView titleView;

	boolean sendFilterChangeEvent = true;

	/**
	 * The items list is kept by reference and appended to, so the caller's list gains the header
	 * and category rows.
	 */
	public ContentFilterPopup(Context context, final ArrayList items, final CategoryFilter categoryFilter, boolean sendChangeEvent) {
		// The dialog theme is used on extra-large screens; otherwise the full-screen theme is
		// used.
		super(context, DisplayUtils.isXLargeScreen() ? android.R.style.Theme_Dialog : android.R.style.Theme);
		setScreenName("ContentFilteringPopup");
		setButtonName(Application.getString(TextKey.genClose));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_contentfiltering_popup);

		this.context = context;
		sendFilterChangeEvent = sendChangeEvent;
		filterData = categoryFilter;
		filterItems = items;

		// No header is added when there are no categories; each added row is {label, "HEADER"} or
		// {title, "ITEM"}.
		if (categoryFilter.getCategories() != null && categoryFilter.getCategories().size() > 0) {
			filterItems.add(new String[] {Application.getString(TextKey.filterPopupCategories), "HEADER"});
			for (int i = 0; i < categoryFilter.getCategories().size(); i++) {
				filterItems.add(new String[] {((ContentItem2) categoryFilter.getCategories().get(i)).getTitle().toString(), "ITEM"});
			}
		}

		TextView close = (TextView) findViewById(R.id.d_popover_close);
		close.setText(Application.getString(TextKey.genOk));
		close.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.d_popover_title);
		titleView.setText(Application.getString(TextKey.filterPopupTitle));
		listView = (ListView) findViewById(R.id.d_popover_list);
		adapter = new ContentFilterAdapter(this.context, filterItems, filterData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected final void onStart() {
		// loadCss must run before super.onStart, because PopupBase.onStart initialises the sheet
		// it recorded. Styling comes after so it uses that sheet.
		loadCss("css/popups/contentFilteringPopup.css");
		super.onStart();
		applyPopoverStyle();
	}

	@Override
	public final void onClick(final View v) {

		switch (v.getId()) {
			case R.id.d_popover_close:
				// Dismissal happens whether or not the notification is sent.
				if (sendFilterChangeEvent) {
					ContentFilterNotification cne = new ContentFilterNotification(NotificationType.NTF_CONTENTFILTER_CHANGED);
					NotificationCenter.getInstance().post(cne);
				}
				this.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int index, long id) {

		// Subtracts list header views so the position indexes filterItems directly.
		index = index - listView.getHeaderViewsCount();
		// Position 0 of each row holds either a marker string from the caller or a display label.
		if (((String[]) filterItems.get(index))[0].equals("LICENSE_FILTER")) {
			filterData.toggleEntitlementCheck();
			adapter.notifyDataSetChanged();
		} else if (((String[]) filterItems.get(index))[0].equals("ADULT_FILTER")) {
			final PinVerifier pv = PinVerifier.getInstance();
			// When unlocked, the PIN dialog only collects input; the toggle happens later in
			// PinDismissListener. When locked, only a warning is shown.
			if (!pv.isLocked()) {
				final PinDialog pdp = new PinDialog(context);
				pdp.setOnDismissListener(new PinDismissListener(this, pdp, pv));
				pdp.showWithName(EventCategory.content, Application.getString(TextKey.filterPopupAdult));
			} else {
				final DialogWrapper dialog;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(Application.getString(TextKey.popupPincodeErrLocked));
				builder.setCancelable(false);
				builder.setPositiveButton(Application.getString(TextKey.genOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog = new DialogWrapper(builder.create());
				dialog.setTitle(Application.getString(TextKey.genWarning));
				dialog.setDefaultIcon();
				dialog.show(true);
			}
		} else {
			// Categories are the last N rows, so subtracting (size - N) gives the category index.
			// Example: 2 caller rows, a header and 3 categories make size 6; tapping position 3
			// gives 3 - (6 - 3) = 0.
			index = index - (filterItems.size() - filterData.getCategories().size());
			filterData.toggleCategory(index);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void applyPopoverStyle() {

		// The base method creates the navigation-bar style parent that applyButtonStyle reads, so
		// it must run first.
		super.applyPopoverStyle();
		TextView button = (TextView) this.findViewById(R.id.d_popover_close);
		applyButtonStyle(button);
		if (!IxletecStyler.ixletecEnabled) {
			titleView.setTextAppearance(getContext(), R.style.s16_bold_white_shadow_black);
		} else {
			// A detached layout styled as a section serves only as the style parent for the title.
			RelativeLayout layout = new RelativeLayout(getContext());
			IxletecStyler.applyStyle(layout, "view", "section", null, null);
			IxletecStyler.applyStyle(titleView, "label", null, "title", layout);
		}
	}
}
