/*
 * Shows a popup that lists the operator and subscriber service lists, lets the user pick the
 * active one, delete their own lists in edit mode, and build or rename a channel list on a
 * drag-and-drop list. Every screen change goes through setState, which swaps the list adapter, the
 * button labels and the title for one of four ItemViewMode values, then calls logClose to show or
 * hide the top-right button. applyServiceListAction keeps serviceLists in step with the
 * ServiceListHandler, logs each action, notifies the registered SelectionListeners and records
 * activeServiceListId. Static fields carry the popover position and highlight backgrounds across
 * instances, so a new popup reuses the last anchor.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ericharlow.dragndrop.DragNDropListView;
import com.ericharlow.dragndrop.DragNDropAdapter;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWEditText;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class ServiceListPopup extends PopupBase implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; the constructor turns it into hasSavedPosition
     * and then clears it.
     */
    private static boolean justOpened;
    /**
     * One slot for the background of the view last highlighted by setHighlighted, put back when
     * that view is unhighlighted; highlighting a second view first overwrites it.
     */
    private static Drawable savedBackground;
    /**
     * Loaded once, on the first construction, and reused by every instance.
     */
    private static Drawable selectorBackground;
    /**
     * Window offsets for the large-screen popover; -1 until show computes them, and kept across
     * instances when no position is recomputed.
     */
    private static int anchorX = -1;
    private static int anchorY = -1;
    ItemViewMode currentState = ItemViewMode.normal;
    /**
     * The mode active before the last setState; onBackPressed returns to it from the two create
     * modes.
     */
    private ItemViewMode previousState = ItemViewMode.normal;
    DragNDropListView dragList;
    private Context context;
    /**
     * When true, show measures the service list page view again instead of reusing the static
     * anchor.
     */
    private boolean hasSavedPosition;
    /**
     * Every channel from the "zw:channels" handler; the create modes sort it and show it for
     * picking.
     */
    private Catalog channelList;
    /**
     * Raw list of SelectionListener, created on the first addListener call and null until then.
     */
    private List listeners;
    /**
     * The last active service list id this popup has acted on; a change from it is what triggers
     * listener notification.
     */
    private String activeServiceListId;
    private com.ericharlow.dragndrop.DragListener dragListener = new ServiceListDragListener(this);
    private com.ericharlow.dragndrop.DropListener dropListener = new ServiceListDropListener(this);
    public final com.ericharlow.dragndrop.RemoveListener dragCallback = new ServiceListDragRemoveListener(this);
    /**
     * Root catalog whose items are the operator and subscriber catalogs; the normal and edit modes
     * display a new Catalog over its items.
     */
    Catalog serviceLists;

    public ServiceListPopup(Context ctx) {
        // Large screens get a floating dialog theme, smaller ones a full-window theme.
        super(ctx, DisplayUtils.isXLargeScreen() ? android.R.style.Theme_Dialog : android.R.style.Theme);

        setScreenName("Servicelistmenu");
        setButtonName("Servicelistbutton");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_servicelist_popup);

        setCanceledOnTouchOutside(true);

        // Initialize service lists.
        if (serviceLists == null) {
        	// The two child catalogs are built from queries that differ only in their type
        	// parameter, which the visibility check and logClose later read back.
        	Catalog operatorServices = new Catalog(new ContentReference("zw:channelcatalogs?type=operator"));
			operatorServices.setExpandable(true);
			Catalog subscriberServices = new Catalog(new ContentReference("zw:channelcatalogs?type=subscriber"));
			subscriberServices.setExpandable(true);
			List<ContentItem2> items = new ArrayList<ContentItem2>(2);
			items.add(operatorServices);
			items.add(subscriberServices);
			serviceLists = new Catalog(items);
        } else {
        	serviceLists.reset();
        }

        // The first content handler registered for this reference supplies the channels; the
        // registry is expected to return at least one.
        ContentReference channelRef = new ContentReference("zw:channels");
        ChannelProvider channelHandler = HandlerRegistry.getInstance()
        		.getContentHandlers(channelRef)[0];
        List<ContentItem2> channelSet = new ArrayList<ContentItem2>(
                channelHandler.getItems(channelRef));
        channelList = new Catalog(channelSet);

        context = ctx;
        // The flag is consumed here and cleared, so a later instance only sees it if something
        // sets it again.
        if (justOpened) {
            hasSavedPosition = true;
        }
        justOpened = false;

        // Seeds the id from the first service list handler, the same one every later call in this
        // class uses.
        activeServiceListId = HandlerRegistry.getInstance()
                .getServiceListHandlers()[0].getActiveServiceList();

        if (selectorBackground == null) {
        	selectorBackground = getContext().getResources().getDrawable(
                android.R.drawable.list_selector_background);
        }

        // hide when there is a single operator list and no subscriber list
        boolean hideMe = false;
        // Stays true unless a subscriber catalog is among the expanded items; e.g. one operator
        // list and no subscriber catalog hides the page, while one operator list plus a subscriber
        // catalog keeps it visible.
        boolean singleSubscriber = true;
        if (serviceLists.getExpandedItems() != null) {
            for (ContentItem2 item : serviceLists.getExpandedItems()) {
                if ("operator".equals(((Catalog) item).getQuery().getParams()
                        .get("type"))) {
                    if (((Catalog) item).loadItems().size() == 1) {
                        hideMe = true;
                    }
                } else if ("subscriber".equals(((Catalog) item).getQuery()
                        .getParams().get("type"))) {
                    singleSubscriber = false;
                }
            }
        }
        // ctx must be an Activity holding page_servicelist, because the cast and lookup act on it;
        // its parent's visibility is later checked by updateActiveServiceList.
        if (hideMe && singleSubscriber) {
            ((View) ((Activity) ctx).findViewById(R.id.page_servicelist)
                    .getParent()).setVisibility(View.GONE);
        } else {
            ((View) ((Activity) ctx).findViewById(R.id.page_servicelist)
                    .getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // The stylesheet is loaded before super.onStart, and the popover style is applied after
        // it.
        loadCss("css/popups/servicelistPopup.css");
        super.onStart();
        applyPopoverStyle();
    }

    /**
     * Event codes: 1 adds the list, 2 replaces the equal entry in place, 3 removes it, and 4 or
     * any other code changes nothing. For 2 the list must already be present, since indexOf would
     * give -1 and set would throw.
     */
    private void applyServiceListChange(Catalog serviceList, int event) {
        switch (event) {
        case 1:
            serviceLists.loadItems().add(serviceList);
            break;
        case 2:
            serviceLists.loadItems().set(
                    serviceLists.loadItems().indexOf(serviceList), serviceList);
            break;
        case 3:
            serviceLists.loadItems().remove(serviceList);
            break;
        default:
            break;
        }
    }

    /**
     * In normal and edit mode the top-right button is shown only while some subscriber catalog
     * exists, since only those lists can be edited; in the create modes it stays visible as the
     * Done button. Passing true also drops back to normal when nothing is left to edit. setState
     * calls this with false, so the setState call here does not recurse again.
     */
    private void logClose(boolean removeViews) {
        if (currentState == ItemViewMode.normal
                || currentState == ItemViewMode.edit) {
            boolean manualServiceLists = false;
            for (ContentItem2 serviceList : serviceLists.loadItems()) {
                if (serviceList.getUri() != null
                        && ((Catalog) serviceList).getQuery().getParams() != null
                        && "subscriber".equals(((Catalog) serviceList).getQuery()
                                .getParams().get("type"))) {
                    manualServiceLists = true;
                    break;
                }
            }
            if (!manualServiceLists) {
                findViewById(R.id.d_servicelist_button_topright).setVisibility(
                        View.INVISIBLE);
                if (removeViews) {
                    setState(ItemViewMode.normal);
                }
            } else {
                findViewById(R.id.d_servicelist_button_topright).setVisibility(
                        View.VISIBLE);
            }
        } else {
            findViewById(R.id.d_servicelist_button_topright).setVisibility(
                    View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ((TextView) findViewById(R.id.d_servicelist_button_topright)).setOnClickListener(this);
        ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setOnClickListener(this);

        // The layout's list must be a DragNDropListView, since the cast is done before the
        // instanceof check.
        dragList = (DragNDropListView) findViewById(R.id.d_popover_list);
        
        if (dragList instanceof DragNDropListView) {
            dragList.setDragListener(dragListener);
            dragList.setDropListener(dropListener);
            dragList.setRemoveListener(dragCallback);
        }

        RelativeLayout container = (RelativeLayout) findViewById(R.id.d_servicelist_container);
        ListView lv = dragList;

        // Large screens draw the popover background; other screens get 8dp padding on the
        // container and 4dp start and end margins on the list.
        if (DisplayUtils.isXLargeScreen()) {
        	getWindow().setBackgroundDrawableResource(R.drawable.background_popover);
        } else {
            RtlHelper.setPaddingDirectional(container, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));

            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
            RtlHelper.setMarginsDirectional(params2, DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0);
        }

        // Must run after dragList is assigned, because setState sets its adapter and view mode.
        setState(currentState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Only large screens position the window; the create_new mode is centred and dims what
        // lies behind, the others anchor near the service list page.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        if (DisplayUtils.isXLargeScreen()) {
            wlp.gravity = Gravity.TOP | RtlHelper.getStartGravity();
            if (currentState != ItemViewMode.create_new) {
                // Without a saved position the static anchors from an earlier instance are reused,
                // or -1 if none was ever computed.
                if (hasSavedPosition) {
                    Rect bounds = new Rect();
                    ((Activity) context).findViewById(R.id.page_servicelist).getLocalVisibleRect(bounds);
                    
                    int[] positions = new int[2];
                    ((Activity) context).findViewById(R.id.page_servicelist).getLocationOnScreen(positions);
                	
                	// This branch places the popup past the right edge of the page view and 10dp
                	// above it; the other branch uses the view's left edge and the title bar's
                	// height.
                	if (justOpened) {
                	    anchorX = (bounds.width() + positions[0]);
                	    anchorY = (positions[1] - DisplayUtils.dpToPx(10));
                	} else {
                	    anchorX = positions[0];
                	    anchorY = ((Activity) context).findViewById(R.id.page_titlebar).getHeight();
					}				    
                }

                wlp.y =  anchorY;
                wlp.x = anchorX;

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                // With top-start gravity x and y are offsets from that corner, so the centre is
                // computed by hand: for an 800px screen height and a 300px startover_height, y =
                // 400 - 150 = 250.
                wlp.y = (DisplayUtils.getScreenHeight() / 2)
                        - (int) getContext().getResources().getDimension(R.dimen.startover_height) / 2;
                wlp.x = (DisplayUtils.getScreenWidth() / 2)
                        - (int) getContext().getResources().getDimension(R.dimen.startover_width) / 2;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        // Smaller screens span the full width and size their height to the content.
        if (!DisplayUtils.isXLargeScreen()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    /**
     * Hides the view while it is highlighted, swaps in the shared selector background and marks it
     * pressed. Padding is read first and written back after, because a new background drawable can
     * bring its own padding. Unhighlighting restores visibility and the saved background only, not
     * the padding.
     */
    @SuppressWarnings("deprecation")
    public static void setHighlighted(View v, boolean highlight) {
        if (highlight) {
            v.setVisibility(View.INVISIBLE);

            savedBackground = v.getBackground();
            int[] padding = { v.getPaddingLeft(), v.getPaddingTop(),
                    v.getPaddingRight(), v.getPaddingBottom() };

            v.setPressed(true);
            v.setBackgroundDrawable(selectorBackground);

            RtlHelper.setPaddingDirectional(v, padding[0], padding[1], padding[2], padding[3]);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setBackgroundDrawable(savedBackground);
        }
    }

    /**
     * Dispatches on the clicked view's id; each row view keeps its Catalog as a tag under the
     * checkbox id, found by walking up a fixed number of parents.
     */
    public void onClick(View v) {
        Catalog selected = null;
        Catalog previousSelected = null;
        switch (v.getId()) {
        // Only rows that show checkboxes open the list editor; the title is set before setState
        // because the create modes leave it unchanged, and the edited catalog is a new Catalog
        // built from the selected one.
        case R.id.listview_item_editable_arrow:
            // Will be called when pressing the ListViewItemEditable Arrow button
            selected = (Catalog) ((View) v.getParent().getParent().getParent()).getTag(R.id.listview_item_editable_checkbox);
            if (((ListViewItemEditable) v.getParent().getParent().getParent()).getShowCheckboxes()) {
                setTitleText(selected.getName().toString());
                setState(ItemViewMode.create_edit);
                dragList.setEditedCatalog(new Catalog(selected));                
            }
            break;
        // The handler deletes first, then event 3 removes the list locally, resolves the active
        // list and notifies listeners before the edit rows are rebuilt.
        case R.id.listview_item_editable_delete:
            // Will be called when pressing the Remove of a ticked own list
            selected = (Catalog) ((View) v.getParent().getParent()).getTag(R.id.listview_item_editable_checkbox);
            HandlerRegistry.getInstance().getServiceListHandlers()[0].deleteServiceList(selected);
            applyServiceListAction(selected, null, 3);
            setState(ItemViewMode.edit);
            // with no own list left there is nothing to edit
            logClose(true);
            break;
        // Title taps act only in normal mode: the pick goes to the handler, event 4 logs it and
        // notifies listeners, and the popup closes.
        case R.id.listview_item_editable_title:
            selected = (Catalog) ((View) v.getParent()).getTag(R.id.listview_item_editable_checkbox);
            switch (currentState) {
            case normal:
                // Communicate the picked service list
                HandlerRegistry.getInstance()
                        .getServiceListHandlers()[0]
                        .setActiveServiceList(selected);
                applyServiceListAction(selected, null, 4);
                setPendingAction(new ActionEvent(EventCategory.content,
                        selected));
                dismiss();
                break;
            }
            break;
        case R.id.d_servicelist_button_topright:
            // Will be called when pressing top-right button
            switch (currentState) {
            // Done while editing: the title becomes the list's name, and an empty list stops here
            // with the no-channels alert.
            case create_edit:
                Catalog editedCatalog = ((DragNDropAdapter) dragList.getAdapter())
                        .getEditedCatalog();
                editedCatalog.setName(getTitleText());
                if (hasChannels(editedCatalog.loadItems())) {
                    // We need the full fledged new list
                    ContentReference emptyRef = new ContentReference("zw:channelcatalogs/"
                            + editedCatalog.getUiid());
                	// The first handler returning a non-empty result supplies the stored version
                	// of the list, which event 2 diffs against the edited channels; event 2 reads
                	// its items, so it relies on one being found.
                	ChannelProvider[] handlers = HandlerRegistry
                        .getInstance().getContentHandlers(emptyRef);
                    List<ContentItem2> fullSet = null;
                    for (ChannelProvider handler : handlers) {
                    	fullSet = handler.getItems(emptyRef);
                        if (fullSet.size() > 0) {
                        	previousSelected = (Catalog) fullSet.get(0);
                        	break;
                        }
                    }           
                    
                    // Send current serviceList
                    HandlerRegistry.getInstance().getServiceListHandlers()[0]
                            .updateServiceList(editedCatalog);
                    ((TextView) findViewById(R.id.d_servicelist_button_topright))
                            .setText(Application
                                    .getString(TextKey.genDone));
                    applyServiceListAction(editedCatalog, previousSelected, 2);
                    // after the list is replaced, so the Edit mode's rows read its new name
                    setState(ItemViewMode.edit);
                }
                break;
            // Done in edit mode reloads the service lists and returns to normal.
            case edit:
                serviceLists.reset();
                setState(ItemViewMode.normal);

                ((TextView) findViewById(R.id.d_servicelist_button_topright))
                        .setText(Application
                                .getString(TextKey.genEdit));
                break;
            // Done on a new list: nothing happens unless at least one channel is checked; the
            // checked channels keep the adapter's order.
            case create_new:
                // Collect the adapter's channels in their current order
            	List<Channel> channels = new ArrayList<Channel>(((DragNDropAdapter) dragList
                        .getAdapter()).getCheckedItems().size());
                getTitleText();
                if (hasChannels(((DragNDropAdapter) dragList.getAdapter())
                        .getCheckedItems())) {
                    for (ContentItem2 serviceListChannel : ((DragNDropAdapter) dragList.getAdapter()).getCheckedItems()) {
                        channels.add((Channel) serviceListChannel);
                    }

                    Catalog serviceList = HandlerRegistry.getInstance()
                    		.getServiceListHandlers()[0]
                            .createServiceList(getTitleText(), channels);

                    setPendingAction(new ActionEvent(EventCategory.ui,
                            "Donebutton"));
                    // The normal adapter built here lacks the new list, but dismiss calls
                    // setState(normal) again after event 1 has added it, so the rows are rebuilt
                    // with it.
                    setState(ItemViewMode.normal);

                    HandlerRegistry.getInstance()
                            .getServiceListHandlers()[0]
                            .setActiveServiceList(serviceList);
                    applyServiceListAction(serviceList, null, 1);

                    logClose(false);

                    dismiss();
                }
                break;
            // Edit from normal mode; setState relabels the top-right button as well.
            case normal:
                setState(ItemViewMode.edit);

                ((TextView) findViewById(R.id.d_servicelist_button_topright))
                        .setText(Application
                                .getString(TextKey.genDone));
                break;
            }
            break;
        // Builds a one-line name field with 10dp side margins inside a frame for an alert dialog.
        case R.id.d_servicelist_button_bottom:
            // Will be called when pressing bottom button
            final EditText input = new ZWEditText(getContext());
            RelativeLayout frame = new RelativeLayout(getContext());

            frame.addView(input);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT);
            
            RtlHelper.setMarginsDirectional(params, DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
            
            input.setLayoutParams(params);
            input.setSingleLine(true);

            // In the two create modes the field starts with the current title; from normal or edit
            // it starts empty and records the create action.
            switch (currentState) {
            case create_edit:
                setPendingAction(new ActionEvent(EventCategory.ui, "Changeservicelistnamebutton"));
                input.setText(getTitleText());
                break;
            case edit:
            case normal:
                // Create a new one
                setPendingAction(new ActionEvent(EventCategory.ui, "Createnewservicelistbutton"));
                break;
            case create_new:
                setPendingAction(new ActionEvent(EventCategory.ui, "Changeservicelistnamebutton"));
                input.setText(getTitleText());
                break;
            }

            // Places the cursor after any prefilled text.
            input.setSelection(input.getText().length());

            DialogWrapper dialog = new DialogWrapper(new AlertDialog.Builder(getContext())
                    .setTitle( Application.getString(TextKey.servicelistNameOf) ) 
                    .setView(frame).setPositiveButton( Application.getString(TextKey.genContinue), null)
                    .setNegativeButton(Application.getString(TextKey.genCancel), new PopupCancelListener(this)).create());
            
            input.addTextChangedListener(new NameTextWatcher(this, dialog));
            
            dialog.dialog.setOnShowListener(new NameDialogShowListener(this, dialog, input));
            
            dialog.dialog.setOnKeyListener(new BackKeyListener(this));
            input.setOnFocusChangeListener(new SoftInputFocusListener(this, dialog));
            dialog.show(false);
            
            // dismiss forces normal mode and rebuilds the adapter, so the mode, the edited catalog
            // and the checked channels are read first and put back after. In normal or edit mode
            // getCurrentServiceList2 logs an error and returns null, so only the create modes
            // restore an edited catalog.
            ItemViewMode prevState = currentState;
            Catalog state = getCurrentServiceList2();
            List entries = ((DragNDropAdapter) dragList.getAdapter()).getCheckedItems();
            dismiss();
            setState(prevState);
            if (state != null) {
            	dragList.setEditedCatalog(state);
            }
            if (entries != null) {
            	((DragNDropAdapter) dragList
                    .getAdapter()).setCheckedItems(entries);
            }
            break;
        }
    }

    /**
     * An empty list shows an alert and yields false, so callers stay in their mode; any other size
     * yields true.
     */
    private boolean hasChannels(List channels) {
        boolean hasChannels = false;
        if (channels.size() == 0) {
            new DialogWrapper(new AlertDialog.Builder(context)
                    .setTitle(Application.getString(TextKey.popupSerlistOneChannelTitle))
                    .setMessage(Application.getString(TextKey.popupSerlistOneChannelDesc))
                    .setPositiveButton(Application.getString(TextKey.genOk), new PopupNoChannelsOkListener(this))
                    .setIcon(R.drawable.icon).create()).show(false);
        } else {
            hasChannels = true;
        }

        return hasChannels;
    }

    /**
     * The popover title doubles as the name of the list being created or edited; getTitleText
     * reads it back for saving.
     */
    void setTitleText(String name) {
        ((TextView) findViewById(R.id.d_popover_title)).setText(name);
    }

    String getTitleText() {
        return ((TextView) findViewById(R.id.d_popover_title)).getText()
                .toString();
    }

    /**
     * Only the two create modes have an edited catalog; any other mode prints a stack trace, logs
     * an error and returns null.
     */
    Catalog getCurrentServiceList2() {
        Catalog items = null;
        if (currentState == ItemViewMode.create_edit
                || currentState == ItemViewMode.create_new) {
            items = ((DragNDropAdapter) dragList.getAdapter())
                    .getEditedCatalog();
        } else {
            new Exception().printStackTrace();
            Log.e("TWINTV",
                    "You should not call getCurrentServiceList() in this state: ["
                            + currentState.name() + "]");
        }
        return items;
    }

    /**
     * previousState is updated on every call, so back from create_edit returns to whatever mode
     * preceded it, for example edit when the arrow was used there.
     */
    void setState(ItemViewMode state) {
    	new StringBuilder("ServiceListPopup.setstate:  previous: ").append(previousState.name()).append(" newState: ").append(state.name());
        previousState = currentState;
        currentState = state;
        switch (state) {
        // Normal and edit both show a new Catalog over the current service lists and reset the
        // title; they differ in the top-right label.
        case normal:

            dragList.setAdapter(new EditableItemAdapter(this,getContext(), 
                            new Catalog(serviceLists.loadItems()), this));

            ((TextView) findViewById(R.id.d_servicelist_button_topright))
                    .setText(Application.getString(TextKey.genEdit));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistCreate));

            setTitleText(Application.getString(TextKey.servicelistTitle));
            break;
        case edit:

            dragList.setAdapter(new EditableItemAdapter(this,getContext(),
                            new Catalog(serviceLists.loadItems()), this));

            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistCreate));

            setTitleText(Application.getString(TextKey.servicelistTitle));
            break;
        // The create modes show the full channel list sorted in its natural order and keep the
        // current title, which holds the list's name.
        case create_edit:
            Collections.sort(channelList.loadItems());
            dragList.setAdapter(new EditableItemAdapter(this,getContext(),
            		channelList, this));
            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistEditName));
            break;
        case create_new:
            Collections.sort(channelList.loadItems());
            dragList.setAdapter(new EditableItemAdapter(this,getContext(),
            		channelList, this));
            ((TextView) findViewById(R.id.d_servicelist_button_topright))
                    .setText(Application.getString(TextKey.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom))
                    .setText(Application.getString(TextKey.servicelistEditName));
            break;
        }

        // The view mode is set after the adapter so the list lays out the new rows in the new
        // mode.
        dragList.setViewMode(state);

        // Refreshes the top-right button's visibility for the new mode without forcing a mode
        // change.
        logClose(false);
    }

    @Override
    public void onBackPressed() {
       // Back closes the popup only from normal; edit goes to normal, and the create modes return
       // to previousState.
       switch (currentState) {
        case normal:
            super.onBackPressed();
            break;
        case edit:
            setState(ItemViewMode.normal);
            break;
        case create_edit:
            setState(previousState);
            break;
        case create_new:
        	setState(previousState);
            break;
        }
    }

    @Override
    public boolean isShowing() {
        // Also counts as showing while the window is closed but the mode is not normal, as after
        // the name dialog path, so saveState still records the editing session.
        return super.isShowing() || currentState != ItemViewMode.normal;
    }

    @Override
    public void dismiss() {
        // Closing always leaves the popup in normal mode with a rebuilt adapter.
        super.dismiss();
        setState(ItemViewMode.normal);
    }

    /**
     * Left empty so the base class cannot close this popup through this call.
     */
    @Override
    public void closePopup() {
        // Dont do anything.
    }

    /**
     * Saves the mode, title, scroll index and the first child's top offset (0 with no children),
     * then lets the adapter add its own state; the adapter may return a different bundle, so that
     * one is returned.
     */
    public Bundle saveState(Bundle outState) {
        if (isShowing()) {
            outState.putBoolean("SERVICELISTPOPUP_ISSHOWING", isShowing());
            outState.putSerializable("SERVICELISTPOPUP_STATE", currentState);
            outState.putString("SERVICELISTPOPUP_TITLE", getTitleText());
            
        	DragNDropListView dnlist = dragList;
            outState.putInt("DNDLISTVIEW_INDEX", dnlist.getFirstVisiblePosition());
        	View v = dnlist.getChildAt(0);
        	outState.putInt("DNDLISTVIEW_TOP", (v == null) ? 0 : v.getTop());
        	outState = ((DragNDropAdapter) dnlist.getAdapter()).saveState(outState);
        }
        return outState;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The mode is set before showing so show positions the window for it, for example centring
        // create_new. setState then rebuilds the adapter, the title is restored after it because
        // normal and edit overwrite the title, and the adapter state is restored last on the new
        // adapter.
        if (savedInstanceState.getBoolean("SERVICELISTPOPUP_ISSHOWING")) {
        	currentState = (ItemViewMode) savedInstanceState.getSerializable("SERVICELISTPOPUP_STATE");
        	showWithoutLog();
   			setState((ItemViewMode) savedInstanceState.getSerializable("SERVICELISTPOPUP_STATE"));
   			setTitleText(savedInstanceState.getString("SERVICELISTPOPUP_TITLE"));
   			DragNDropListView dnlist = dragList;
   			dnlist.setSelectionFromTop(savedInstanceState.getInt("DNDLISTVIEW_INDEX"), savedInstanceState.getInt("DNDLISTVIEW_TOP"));
   			((DragNDropAdapter) dnlist
                    .getAdapter()).restoreState(savedInstanceState);
        }
    }

    /**
     * Listeners are notified in the order added, by applyServiceListAction and
     * updateActiveServiceList.
     */
    public void addListener(SelectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * Event codes: 1 create, 2 update, 3 delete, 4 select. For a create the active id is read
     * before the list is added; the other events resolve it after any removal. The action is
     * logged with the list's id, then channel differences are logged, listeners are told which
     * list to show, and the resolved id is stored.
     */
    public void applyServiceListAction(Catalog serviceList, Catalog previousSelected, int event) {
    	Catalog notify  = null;
    	String id;
    	if (event == 1) {
            id = HandlerRegistry.getInstance().getServiceListHandlers()[0]
                    .getActiveServiceList();
            // the new list joins the lists first, or resolving the active one falls back to the first list
            applyServiceListChange(serviceList, event);
            updateActiveServiceList();
        } else {
            if (event == 3) {
                // the list leaves the lists first, so where it was in use the first list is resolved
                applyServiceListChange(serviceList, event);
            }
            id = resolveActiveServiceListId();
        }
        
        ActionLogger logger = HandlerRegistry.getInstance().getLoggingHandlers()[0];
        // [0] service list id, [1] channel id, [2] channel name
        String[] logParams = new String[4];
        logParams[0] = serviceList.getUiid();
        ActionEvent eventCategory = null;
        String name = null;

        switch (event) {
	        case 1:
	            eventCategory = new ActionEvent(EventCategory.ui, "Donebutton");
	            name = "ServiceListCreate";
	            break;
	        case 2:
	            eventCategory = new ActionEvent(EventCategory.ui, "Donebutton");
	            name = "ServiceListUpdate";
	            break;
	        case 3:
	            eventCategory = new ActionEvent(EventCategory.ui, "Deletebutton");
	            name = "ServiceListDelete";
	            break;
	        case 4:
	            eventCategory = new ActionEvent(EventCategory.content, serviceList);
	            name = "ServiceListSelect";
	            break;
		    default: 
		        break;
		}
        logger.logAction(eventCategory, name, logParams);

    	// An update logs channels present on only one side, compared by equals; for example old
    	// {A, B} and new {B, C} logs C as added and A as deleted. A create logs every channel as
    	// added.
    	if (event == 2) {
	        for (ContentItem2 item : serviceList.loadItems()) {
	            if (!previousSelected.loadItems().contains(item)) {
	                logParams[1] = item.getUiid();
	                logParams[2] = item.getName().toString();
	                logger.logAction(eventCategory, "ServiceListAddChannel", logParams);
	            }
	        }
            
	        for (ContentItem2 item : previousSelected.loadItems()) {
                if (!serviceList.loadItems().contains(item)) {
                    logParams[1] = item.getUiid();
                    logParams[2] = item.getName().toString();
                    logger.logAction(eventCategory, "ServiceListDeleteChannel", logParams);
                }
            }
    	} else if (event == 1) {
    		for (ContentItem2 item : serviceList.loadItems()) {
    		    logParams[1] = item.getUiid();
    		    logParams[2] = item.getName().toString();
	            logger.logAction(eventCategory, "ServiceListAddChannel", logParams);
            }
    	}
    	
        switch (event) {
        case 1:
        	notify = serviceList;
            break;
        case 2:
        	// An update notifies only when the edited list is the active one, and then replaces it
        	// in serviceLists.
        	if (serviceList.getUiid().equals(id)) {
            	notify = serviceList;
            }
        	applyServiceListChange(serviceList, event);
            break;
        case 3:
            // A delete notifies with the first list only when the resolved id differs from the one
            // stored before, which happens when the deleted list was active and resolution fell
            // back to the first list.
            if (!id.equals(activeServiceListId)) {
            	notify = (Catalog) serviceLists.loadItems().get(0);
            }
            break;
        case 4:
        	notify = serviceList;
        	applyServiceListChange(serviceList, event);
            break;
        }

        // No listener registered, or nothing chosen above, means no notification.
        if (listeners != null && notify != null) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            	SelectionListener listener = (SelectionListener) iterator.next();
                listener.onSelected(notify);
            }
        }
        activeServiceListId = id;
    }

    /**
     * Returns the handler's active id when it matches a uiid in serviceLists. Otherwise the first
     * list is made active in the handler and its id returned; for example the id of a just-deleted
     * list falls back to the first list. serviceLists must not be empty.
     */
    private String resolveActiveServiceListId() {
        ServiceListHandler serviceListHandler = HandlerRegistry.getInstance().getServiceListHandlers()[0];

    	String id = serviceListHandler.getActiveServiceList();
        if (id != null) {
            for (ContentItem2 item : serviceLists.loadItems()) {
                if (item.getUiid().equals(id)) {
                    return id;
                }
            }
        }

        // Fall back to the first service list
        serviceListHandler.setActiveServiceList((Catalog) serviceLists.loadItems().get(0));
        id = serviceLists.loadItems().get(0).getUiid();
        return id;
    }

    /**
     * show, hasChannels, updateActiveServiceList and the create modes of setState read these
     * fields, so this belongs after the popup is finished with.
     */
    public void clearReferences() {
        context = null;
        channelList = null;
    }

    /**
     * Runs only while the service list page's parent is visible, which the constructor set from
     * the operator and subscriber check. When the resolved id changed, every listener receives the
     * matching list and the id is stored; listeners must have been added before, since the list is
     * iterated without a null check.
     */
    public void updateActiveServiceList() {
    	if (((View) ((Activity) context).findViewById(R.id.page_servicelist).getParent()).getVisibility() == View.VISIBLE) {
	        String id = resolveActiveServiceListId();
	        if (!id.equals(activeServiceListId)) {
	            for (ContentItem2 serviceList : serviceLists.loadItems()) {
	                if (serviceList.getUiid().equals(id)) {
	                    for (Iterator iterator = listeners.iterator(); iterator
	                            .hasNext();) {
	                        SelectionListener listener = (SelectionListener) iterator.next();
	                        listener.onSelected((Catalog) serviceList);
	                    }
	                }
	            }
	            activeServiceListId = id;
	        }
    	}
    }
    
    @Override
	public void applyPopoverStyle() {
        super.applyPopoverStyle();
        // The list gets the "vcatalog" view style, and both buttons get the shared button style.
        IxletecStyler.applyStyle((DragNDropListView) findViewById(R.id.d_popover_list), "view", "vcatalog", null, null);

        applyButtonStyle((TextView) findViewById(R.id.d_servicelist_button_topright));
        applyButtonStyle((TextView) findViewById(R.id.d_servicelist_button_bottom));
	}
}
