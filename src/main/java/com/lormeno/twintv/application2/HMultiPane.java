/*
 * Shows a catalog of messages as a list with a detail pane. On xlarge screens the list sits in a
 * 250dp left column and the selected message fills the pane beside it; on other screens the list
 * fills the page and choosing a row opens HMultiPaneDetail. onCreate and onNewIntent take the
 * AppContext handed over through a pending action. updateBackLayout then derives the catalog, the
 * emergency flag and single-item mode, and rebuilds the title bar. createView answers the list and
 * row requests, selectItem moves the selection, and during an emergency message the back, search
 * and remote buttons are hidden and back presses are dropped.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.MessagePriority;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.model.TitleBarStyle;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notification.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notification.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.util.Map;

public class HMultiPane extends TwinTVBaseActivity implements ViewFactory {
    /**
     * Static, so it outlives any one instance; takePendingAction gets it with each intent and its
     * result replaces it.
     */
    static AppContext        browseState;
    Catalog                  catalog;
    VListCatalogView         catalogView;
    /**
     * Row to select on the next onResume, or -1 for none; updateBackLayout sets it from a
     * message's position.
     */
    private int              pendingFocusIndex = -1;
    boolean                  isEmergency       = false;
    boolean                  singleItemMode    = false;
    /**
     * Visibility that page_back had before an emergency hid it, or -1 when nothing is saved; see
     * updateMenuList.
     */
    private int              savedBackVisibility = -1;
    /**
     * Row shown in the detail pane and drawn focused; starting at 0 means the first row is
     * selected on xlarge screens.
     */
    int                      selectedIndex     = 0;
    /**
     * Becomes true once createView has posted the first selectItem, so later row rebuilds do not
     * post another.
     */
    boolean                  initialFocusDone  = false;

    @Override
    protected final void refreshContent() {
    }

    @Override
    public void onCreate(Bundle b) {
        loadStylesheet("css/screens/hMultiPaneScreen.css");
        loadPageData();
        super.onCreate(b);

        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        Intent i = getIntent();

        // get the application state
        browseState = takePendingAction(i, browseState);

        // updateBackLayout dereferences browseState without a check, so a missing state must end
        // here with a restart.
        if (browseState == null) {
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.screen_hmultipane);

        // Created once per activity and returned by createView for every LEVEL1CATALOG request; it
        // must exist before styleTitleViews, which styles it.
        catalogView = new VListCatalogView(this, null);

        styleTitleViews();

        updateBackLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        browseState = takePendingAction(intent, browseState);
        updateBackLayout();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onResume();

        // Runs after super.onResume, and the index goes back to -1 so the selection happens once.
        // Example: a message opened at position 3 gives selectItem(3) here.
        if (pendingFocusIndex >= 0) {
            selectItem(pendingFocusIndex);
            pendingFocusIndex = -1;
        }
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        if (catalogView != null) {
            catalogView.setOnItemClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Derives catalog, isEmergency and singleItemMode from browseState, then sizes the list, title
     * bar and detail pane for the screen and sets the title text. It reads views of
     * screen_hmultipane, so it may only run after setContentView.
     */
    void updateBackLayout() {
        // check latest menu list for updates
        browseState.getCatalog().loadItems();

        if (browseState.getItem() instanceof Catalog) {
            catalog = (Catalog) browseState.getItem();

            // isEmergency changes only when a Message2 exists at selectedIndex, otherwise it keeps
            // its earlier value. Example: selectedIndex 0 over an emergency message gives true.
            if (catalog.loadItems().size() > selectedIndex && catalog.loadItems().get(selectedIndex) instanceof Message2) {
                isEmergency = ((Message2) catalog.loadItems().get(selectedIndex)).getPriority() == MessagePriority.emergency;
            }
        } else if (browseState.getItem() instanceof Message2) {
            isEmergency = ((Message2) browseState.getItem()).getPriority() == MessagePriority.emergency;
            catalog = browseState.getCatalog();

            // The current item is a single message here. Only a message the opener chose (its
            // action brings no catalog of its own, as a menu's does) is kept for onResume; then
            // the state goes back to the top level, and without the action it is not chosen again.
            if (browseState.getAction() != null && browseState.getAction().getContent() == null) {
                pendingFocusIndex = browseState.getPosition();  // from subelevel
            }
            browseState.reset(); // back to top
            browseState.setAction(null);
        } else {
            // no message: the list holds the catalog's placeholder, if it gives one
            catalog = browseState.getCatalog();
        }

        // some conditions to consider for the empty catalog object
        if (catalog != null && catalog.loadItems().size() == 1 && catalog.loadItems().get(0) instanceof DummyItem) {
            // Exactly one DummyItem marks an empty catalog: selectItem then only clears the detail
            // pane, and createView neither highlights rows nor posts the first selection.
            singleItemMode = true;
        } else {
            singleItemMode = false;
        }

        TextView title = (TextView) findViewById(R.id.page_tablet_title);
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        content.removeAllViews();
        ViewGroup detail = (ViewGroup) findViewById(R.id.detail);

        // Stays ScreenTitle unless the screen is xlarge; only ScreenTitle runs the title placement
        // block further down.
        TitleBarStyle style = TitleBarStyle.ScreenTitle;

        // An inflated ViewStub leaves the hierarchy, so when this method runs again from
        // onNewIntent the lookup gives null and each stub step below is skipped.
        ViewStub titlestubholder = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
        ViewGroup titleleft = (ViewGroup) findViewById(R.id.page_titlebarleft);

        // xlarge screen we need a bigger layout
        if (DisplayUtils.isXLargeScreen()) {
            // On xlarge both the list and the left title area are 250dp wide, leaving the rest of
            // the row to the detail pane.
            content
                .setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));
            content.setBackgroundResource(R.drawable.background_menu_left);
            titleleft.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));
            style = TitleBarStyle.Logo;
            //Set appropriate layouyt for titlebar
            if (titlestubholder != null) {
                titlestubholder.setLayoutResource(R.layout.titlebarstyle_logo);
            }
        } else {
            // Smaller screens hide the tablet title and the detail pane and give the list the
            // whole page; selectItem then opens HMultiPaneDetail instead.
            title.setVisibility(View.GONE);
            detail.setVisibility(View.GONE);
            titleleft.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            content.setBackgroundResource(R.drawable.background_page);
            //Set appropriate layouyt for titlebar
            if (titlestubholder != null) {
                titlestubholder.setLayoutResource(R.layout.titlebarstyle_title);
            }
        }

        if (titlestubholder != null) {
            titlestubholder.inflate();
        }

        styleTitleViews();

        TitleBarLoader loader = new TitleBarLoader(this, content);
        loader.start(new String[0]);

        String s = buildTitle(true);

        // Must run before the placement block, which reads the visibility of page_search that
        // updateMenuList sets to GONE during an emergency.
        updateMenuList();

        // do we need to set a title?
        if (style == TitleBarStyle.ScreenTitle) {
            // The title switches to page_title here; on xlarge the Logo style skips this block and
            // the text goes to page_tablet_title.
            title = (TextView) findViewById(R.id.page_title);
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.page_titlebarright);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // The title sits after the left title area when it is visible, else at the start, and
            // before the search button when it is visible, else at the end.
            if (findViewById(R.id.page_titlebarleft).getVisibility() == View.VISIBLE) {
                lp.addRule(RtlHelper.getEndIndex(), R.id.page_titlebarleft);
            } else {
                lp.addRule(RtlHelper.getStartRule());
            }

            if (findViewById(R.id.page_search).getVisibility() == View.VISIBLE) {
                lp.addRule(RtlHelper.getStartIndex(), R.id.page_search);
            } else {
                lp.addRule(RtlHelper.getEndRule());
            }

            titlebar.updateViewLayout(title, lp);
        }

        title.setSelected(true);
        title.setText(s);
    }

    /**
     * Hides back, search and remote during an emergency, saving back's visibility only on the
     * first hide so a later call cannot save GONE. Leaving the emergency restores back from the
     * saved value, resets it to -1 and calls updateFeatureButtons, whose override now reaches the
     * base class. Example: back VISIBLE is saved, hidden, then set VISIBLE again.
     */
    final void updateMenuList() {
        if (isEmergency) {
            if (savedBackVisibility < 0) {
                savedBackVisibility = findViewById(R.id.page_back).getVisibility();
            }
            findViewById(R.id.page_back).setVisibility(View.GONE);
            findViewById(R.id.page_search).setVisibility(View.GONE);
            findViewById(R.id.page_remote).setVisibility(View.GONE);
        } else {
            if (savedBackVisibility >= 0) {
                findViewById(R.id.page_back).setVisibility(savedBackVisibility);
                savedBackVisibility = -1;
                // restore all menu buttons
                updateFeatureButtons();
            }
        }
    }

    @Override
    public final AppContext getCurrentScreen() {
        return browseState;
    }

    /**
     * LEVEL1CATALOG returns the single catalogView, set up at selectedIndex with LEVEL2ITEM rows;
     * LEVEL2ITEM builds a new ItemView for one row; any other level returns null.
     */
    @Override
    public final View createView(View view, AppContext state, ContentItem2 item, ItemLevel itemLevel,
            Map events, ViewGroup parent) {
        View v = null;

        switch (itemLevel) {
            case LEVEL1CATALOG:
                v = catalogView;
                v.setId(1);
                catalogView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                catalogView.setup(this, state, item, ItemLevel.LEVEL2ITEM, selectedIndex, -1, -1, false, false, false);
                catalogView.setOnItemClickListener(new ItemClickListener(this));
                break;
            case LEVEL2ITEM:
                int index = state.getPosition();
                v = new ItemView(this, null);
                // our own styling
                styleItemView(v, item, index);

                ((ItemView) v).bind(state, item, ItemLevel.LEVEL2SEARCHITEM, 0, true);
                ((ZWTextView) v.findViewById(R.id.item_title)).setGravity(RtlHelper.getStartGravity());
                ((ZWTextView) v.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);
                ((ZWTextView) v.findViewById(R.id.item_title)).setMaxLines(2);
                ((ItemView) v).clearGroup(parent);

                // The detail pane is filled the first time the selected row is built, once the
                // list's layout pass is over (a view added to the pane during it stays unlaid).
                // initialFocusDone stops rebuilt rows from selecting again.
                if (!singleItemMode && !initialFocusDone && DisplayUtils.isXLargeScreen() &&  index == selectedIndex) {
                    final int selected = index;
                    catalogView.post(new Runnable() {
                        public void run() {
                            selectItem(selected);
                        }
                    });
                    initialFocusDone = true;

                }

                // style ourselves to resemble a focused item
                if (!singleItemMode && DisplayUtils.isXLargeScreen()) {
                    // Reflects selectedIndex when the row is built; selectItem repaints the
                    // visible rows when the selection changes.
                    if (index == selectedIndex) {
                        v.setBackgroundResource(R.drawable.background_event_focused);
                    } else {
                        v.setBackgroundResource(R.drawable.background_event_normal);
                    }
                }

                break;
            default:
                break;
        }
        return v;
    }

    /**
     * With a valid index outside single-item mode, xlarge screens rebuild the detail pane and
     * repaint the rows, while other screens open HMultiPaneDetail for that row. Otherwise, on
     * xlarge, the pane is cleared only when the catalog is empty or in single-item mode.
     */
    void selectItem(int index) {
        if (index >= 0 && index < catalog.loadItems().size() && !singleItemMode) {
            selectedIndex = index;

            if (DisplayUtils.isXLargeScreen()) {

                // set up the detail view
                if (index >= 0 && index < catalog.loadItems().size()) {
                    ContentItem2 item = (ContentItem2) catalog.loadItems().get(index);

                    ViewGroup parent = (ViewGroup) this.findViewById(R.id.detail);

                    DetailedMessageView d = new DetailedMessageView(this, null);

                    HMultiPaneDetail.layoutDetailView(d);

                    // The detail view is bound to a new AppContext built from browseState, and the
                    // row's position is set on that one, not on browseState.
                    AppContext state2 = new AppContext(browseState, true);
                    state2.setPosition(index);
                    d.bind(state2, item);
                    d.clearGroup(parent);

                    parent.removeAllViews();
                    parent.addView(d);
                }

                // highlight the selected item
                if (catalogView != null) {
                    // All visible rows are reset first, then only the row for index is drawn
                    // focused.
                    for (int i = 0; i < catalogView.getChildCount(); i++) {
                        catalogView.getChildAt(i).setBackgroundResource(R.drawable.background_event_normal);
                    }

                    // List children cover only visible rows, so the index is offset by the first
                    // visible position. Example: first visible 5, index 7 gives child 2; a row out
                    // of view gives null and nothing is highlighted.
                    int child = index - catalogView.getFirstVisiblePosition();
                    if (catalogView.getChildAt(child) != null) {
                        catalogView.getChildAt(child).setBackgroundResource(R.drawable.background_event_focused);
                    }
                }
            } else {
                // open the detail screen
                Intent i = new Intent(this, HMultiPaneDetail.class);
                Bundle b = new Bundle();
                // The state travels as a pending action; only its id goes into the extras under
                // actionCtr, and HMultiPaneDetail.onCreate takes it back with takePendingAction.
                int ctr = nextActionId();
                AppContext state2 = new AppContext(browseState, true);
                state2.setPosition(index);
                state2.setEnabled(false);
                putPendingAction(ctr, state2);
                b.putInt("actionCtr", ctr);
                i.putExtras(b);
                this.startActivity(i);
                setScreenOpenTrigger(lastTrigger, false);
            }
        } else {
            if (DisplayUtils.isXLargeScreen() && (catalog.loadItems().size() == 0 || singleItemMode)) {
                // empty
                ViewGroup parent = (ViewGroup) this.findViewById(R.id.detail);
                parent.removeAllViews();
            }
        }
    }

    /**
     * Rows are 60dp tall, with the title 8dp from the start and 10dp from the top. Without Ixletec,
     * an emergency list gives the label style only to the selected row. Otherwise unread messages
     * get the label style and read ones the text style.
     */
    private void styleItemView(View view, ContentItem2 item, int index) {
        //Layout for item in catalog
        AbsListView.LayoutParams catalogItemParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60));
        //Layout for item title
        RelativeLayout.LayoutParams titleItemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(titleItemParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), 0, 0);
        titleItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleItemParams.addRule(RtlHelper.getStartRule());

        // With Ixletec enabled no text appearance is set here; only the layout params below are
        // applied.
        if (!IxletecStyler.ixletecEnabled) {
            if (item instanceof Message2) {
                Message2 m = (Message2) item;
                if (isEmergency) {
                    if (index == selectedIndex) {
                        ((ZWTextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_label);
                    } else {
                        ((ZWTextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
                    }
                } else {
                    if (!m.isRead()) {
                        ((ZWTextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_label);
                    } else {
                        ((ZWTextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
                    }
                }
            } else if (item instanceof DummyItem) {
                ((ZWTextView) view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
            }
        }

        // A non-clickable row leaves the touch to the list, so the ItemClickListener set in
        // createView receives it.
        view.setClickable(false);

        ((ItemView) view).applyLayoutParams(catalogItemParams, null, titleItemParams, null, null);

    }

    /**
     * Message changes are posted to the main thread as a MessageChangedTask. Content changes first
     * go through catalog.handleContentChange on the calling thread, and a ContentChangedTask is
     * posted only when it returns true. Every path returns false.
     */
    @Override
    public boolean onNotification(Notification p_notification) {

        if (p_notification.getType() == NotificationType.NTF_MESSAGE_CHANGED) {
            // Assumes a message notification is an ItemNotification holding a Message2 under the
            // item key.
            ItemNotification n = (ItemNotification) p_notification;
            Message2 m = (Message2) n.get(NotificationItemKey.item);
            AppHelper.getMainHandler().post(new MessageChangedTask(this, m));
        } else if (p_notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            ContentNotification c = (ContentNotification) p_notification;
            boolean refresh = catalog.handleContentChange(c);
            if (refresh) {
                try {
                    AppHelper.getMainHandler().post(new ContentChangedTask(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // During an emergency back presses are dropped, keeping the message on screen.
        if (!isEmergency) {
            super.onBackPressed();
        }
    }

    @Override
    public final void refreshBackButton() {
        if (!isEmergency) {
            super.refreshBackButton();
        }
    }

    @Override
    public final boolean showMenu() {
        if (isEmergency) {
            return true;
        }
        return super.showMenu();
    }

    @Override
    protected final void updateFeatureButtons() {
        // Skips the base update during an emergency; updateMenuList calls this only once the
        // emergency has ended, so the base update runs then.
        if (isEmergency) {
        } else {
            super.updateFeatureButtons();
        }
    }

    /**
     * Besides the base styling, applies the view/master style to catalogView, which must already
     * exist.
     */
    @Override
    public final void styleTitleViews() {
        super.styleTitleViews();
        IxletecStyler.applyStyle(catalogView, "view", "master", null, null);
    }

}
