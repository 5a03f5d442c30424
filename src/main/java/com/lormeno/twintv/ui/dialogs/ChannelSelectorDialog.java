/*
 * Shows a popup that lists the catalog of the given AppContext, with a search field for filtering.
 * The constructor builds the view from a layout and sets the title from the catalog. It wires the
 * close button and gives both search listeners this dialog and the field. It then fills the list
 * through createSearchAdapter with no filter. On each start, onStart loads a stylesheet and then
 * calls applyPopoverStyle, which styles the search field one of two ways depending on
 * IxletecStyler.ixletecEnabled.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;
import com.lormeno.twintv.ui.adapter.SearchFilterAdapter;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.FilteredListAdapter;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * This is the implementation of the channel selector dialog.
 */
public final class ChannelSelectorDialog extends PopupBase implements View.OnClickListener {
	ListView menuList;
	/**
	 * The AppContext that supplies the title and the list content; createSearchAdapter wraps a new
	 * AppContext built from it for each adapter instead of using it directly.
	 */
	com.lormeno.twintv.application.AppContext channelSelection;
	ViewFactory channelSource;

	/**
	 * This constructor creates a new channel selector dialog.
	 *
	 * @param context The context for this dialog.
	 * @param appContext The AppContext to use
	 */
	public ChannelSelectorDialog(ViewFactory factory, Context context, com.lormeno.twintv.application.AppContext appContext) {
		super(context);
		channelSource = factory;
		setScreenName("ChannelMenu");
		setButtonName("Channelspinnerbutton");
		
		// On an Android Dialog, requestWindowFeature must run before setContentView, or it throws.
		// The transparent window background leaves the drawing of the popover shape to the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		channelSelection = appContext;
		setContentView(R.layout.d_channelselector);
		((TextView)findViewById(R.id.d_popover_title)).setText(channelSelection.getCatalog().getTitle());
		TextView closeButton = (TextView)findViewById(R.id.d_popover_close);
		closeButton.setText(Application.getString(TextKey.genClose));
		closeButton.setOnClickListener(this);

		menuList = (ListView)findViewById(R.id.d_popover_list);

		EditText searchText = (EditText)findViewById(R.id.d_popover_search);
		searchText.setHint(Application.getString(TextKey.genSearch));
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this, searchText));
		searchText.addTextChangedListener(new ChannelFilterTextWatcher(this, searchText));
		
		// Display entire catalog unfiltered
		BaseListAdapter la = createSearchAdapter(null);
		menuList.setAdapter(la);

		// Touching outside cancels the popup; unlike the close button, this path sets no pending
		// action here.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		// The stylesheet is loaded before super.onStart, and applyPopoverStyle runs after it, so
		// the styling is applied again on every start.
		loadCss("css/popups/catalogSearchPopup.css");
		super.onStart();
		applyPopoverStyle();
	}
	
	/**
	 * Builds a fresh adapter chain for a filter string. It makes a new AppContext from
	 * channelSelection with false as the second argument, then a FilteredListAdapter over that
	 * context's catalog at LEVEL2SEARCHITEM level, wrapped in a SearchFilterAdapter holding the
	 * filter; null gives the full list the constructor uses.
	 */
	protected BaseListAdapter createSearchAdapter(String filter) {
		AppContext vc = new AppContext(channelSelection, false);
		FilteredListAdapter fla = new FilteredListAdapter(getContext(), channelSource,
				vc, vc.getCatalog(), ItemLevel.LEVEL2SEARCHITEM);
		return new SearchFilterAdapter(fla, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_popover_close:
			// The pending action is recorded before dismiss so that it is already set when the
			// dialog closes.
			setPendingAction(new ActionEvent(EventCategory.ui, "Closebutton"));
			dismiss();
			break;
		}
	}

	@Override
	public void applyPopoverStyle() {
		super.applyPopoverStyle();
	    EditText searchText = (EditText)findViewById(R.id.d_popover_search);
	    // The search field is looked up again rather than kept in a field; single line with end
	    // ellipsis keeps a long query on one row.
	    searchText.setSingleLine(true);
	    searchText.setEllipsize(TextUtils.TruncateAt.END);
	    searchText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// Without Ixletec only the search text gets a platform text appearance; with it the list,
		// close button and field are styled, the field using a new detached RelativeLayout styled
		// as search-bar as its parent context.
		if(!IxletecStyler.ixletecEnabled) {
			searchText.setTextAppearance(getContext(), R.style.edit_item);
		} else {
			IxletecStyler.applyStyle(menuList, "view", "vcatalog", null, null);
			applyButtonStyle((TextView)findViewById(R.id.d_popover_close));
			RelativeLayout rl = new RelativeLayout(getContext());
			IxletecStyler.applyStyle(rl, "search-bar", null, null, null);
			IxletecStyler.applyStyle(searchText, "text-field", null, "search", rl);
		}
	}
}
