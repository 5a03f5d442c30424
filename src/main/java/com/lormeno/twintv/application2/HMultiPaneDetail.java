/*
 * Shows one catalog message full-screen; HMultiPane opens it when the screen is not xlarge, and
 * previous and next buttons page through the catalog in a circle. onCreate and onNewIntent take
 * the handed-over AppContext. applyScreenTitle then reads the catalog and position from it, sets
 * the static emergency flag, hides or restores the back and title bar buttons, places the title
 * and calls showItem to bind a new DetailedMessageView. A content change closes the screen when
 * the catalog empties or loses the shown message. layoutDetailView is also used by HMultiPane for
 * its detail pane.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.MessagePriority;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;

import java.util.Map;

public class HMultiPaneDetail extends TwinTVBaseActivity implements ViewFactory,
    NotificationListener {
    /**
     * Static, and passed with each intent to takePendingAction, whose result replaces it.
     */
    private static AppContext detailState;
    /**
     * Static so the static layoutDetailView can read it; applyScreenTitle sets it from the message
     * at the current position.
     */
    private static boolean    isEmergency = false;
    private Catalog           catalog;
    /**
     * Mirrors detailState's position; the paging buttons change it and write it back.
     */
    private int               currentIndex = 0;
    /**
     * The item last bound by showItem, checked in onNotification to see whether it was removed.
     */
    private ContentItem2      shownItem;
    /**
     * Visibilities saved before an emergency hid page_back and the title bar buttons; -1 means
     * nothing is saved.
     */
    private int               savedBackVisibility = -1;
    private int               savedButtonsVisibility = -1;

    @Override
    protected final void refreshContent() {
        // do nothing
    }

    @Override
    public void onCreate(Bundle b) {
        loadStylesheet("css/screens/hMultiPaneScreen.css");
        loadPageData();
        super.onCreate(b);

        // Without a view handler the app restarts and nothing below runs.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        Intent i = getIntent();

        // get the application state
        detailState = takePendingAction(i, detailState);

        if (detailState == null) {
            // no state to continue from, restart the application
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.screen_hmultipane_detail);

        // Each state handed over gets the title style layout in its properties; onNewIntent
        // repeats this for the next state.
        detailState.getProperties().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
        applyScreenTitle();

        // The listener is added here and again in every onResume, and removed in onDestroy.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

        // The override only delegates to the base, so calling super directly has the same effect.
        super.styleTitleViews();
    }

    @Override
    protected void onResume() {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new state replaces the old one and the whole screen is redrawn from its position.
        detailState = takePendingAction(intent, detailState);
        detailState.getProperties().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
        applyScreenTitle();
        super.onNewIntent(intent);
    }

    /**
     * Previous and next wrap around the catalog. Example: with 4 items, previous at 0 goes to 3
     * and next at 3 goes to 0; other ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalog_previous:
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = catalog.loadItems().size() - 1;
                }
                // applyScreenTitle reads the index back from detailState, so the new position must
                // be stored first or the screen would show the old item again.
                detailState.setPosition(currentIndex);
                applyScreenTitle();
                break;
            case R.id.catalog_next:
                currentIndex++;
                if (currentIndex > catalog.loadItems().size() - 1) {
                    currentIndex = 0;
                }
                detailState.setPosition(currentIndex);
                applyScreenTitle();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Rebuilds the screen from detailState: catalog, index, emergency flag, button visibility,
     * title placement and text, then the item itself.
     */
    private void applyScreenTitle() {
        // ensure a menu group exists
        if (detailState.getMenuGroup() == null) {
            detailState.setMenuGroup(new MenuGroup(null, "MessageSection", null));
        }

        catalog = detailState.getCatalog();
        currentIndex = detailState.getPosition();
        // The item at the position must be a Message2; the flag set here also steers
        // layoutDetailView during showItem.
        isEmergency = ((Message2) catalog.loadItems().get(currentIndex)).getPriority() == MessagePriority.emergency;

        String s = buildTitle(true);
        TextView title = (TextView) findViewById(R.id.page_title);

        if (isEmergency) {
            // Both visibilities are saved on the first hide, while either is still unsaved, and
            // restored together only when both are saved; afterwards both go back to -1.
            if (savedBackVisibility < 0 || savedButtonsVisibility < 0) {
                savedBackVisibility = findViewById(R.id.page_back).getVisibility();
                savedButtonsVisibility = findViewById(R.id.page_titlebar_buttons).getVisibility();
            }
            findViewById(R.id.page_back).setVisibility(View.GONE);
            findViewById(R.id.page_titlebar_buttons).setVisibility(View.GONE);
        } else {
            if (savedBackVisibility >= 0 && savedButtonsVisibility >=0) {
                findViewById(R.id.page_back).setVisibility(savedBackVisibility);
                findViewById(R.id.page_titlebar_buttons).setVisibility(savedButtonsVisibility);
                savedBackVisibility = -1;
                savedButtonsVisibility = -1;
             }
        }

        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.page_titlebar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Placement depends on the visibilities just set, so it must follow the emergency block:
        // after page_back when visible, else at the start, and before the buttons when visible,
        // else at the end.
        if (findViewById(R.id.page_back).getVisibility() == View.VISIBLE) {
            lp.addRule(RtlHelper.getEndIndex(), R.id.page_back);
        } else {
            lp.addRule(RtlHelper.getStartRule());
        }

        if (findViewById(R.id.page_titlebar_buttons).getVisibility() == View.VISIBLE) {
            lp.addRule(RtlHelper.getStartIndex(), R.id.page_titlebar_buttons);
        } else {
            lp.addRule(RtlHelper.getEndRule());
        }

        titlebar.updateViewLayout(title, lp);
        title.setSelected(true);
        title.setText(s);

        // show the current item
        showItem(catalog, currentIndex);

    }

    private void showItem(Catalog catalog, int currentIndex) {
        // The parameters shadow the fields. detailState moves with paging, so the item's actions
        // (Delete) act on the item shown.
        ContentItem2 item = (ContentItem2) catalog.loadItems().get(currentIndex);
        detailState.setPosition(currentIndex);
        shownItem = item;

        ViewGroup parent = (ViewGroup) findViewById(R.id.detail);

        DetailedMessageView d = new DetailedMessageView(this, null);

        // Layout comes before binding and uses isEmergency as applyScreenTitle just set it.
        HMultiPaneDetail.layoutDetailView(d);

        d.bind(detailState, item);
        d.clearGroup(parent);

        // draw the view
        parent.removeAllViews();
        // Old views are removed so the pane holds only the new item.
        parent.addView(d);
    }

    @Override
    public final AppContext getCurrentScreen() {
        return detailState;
    }

    /**
     * This screen builds no views through the factory; showItem draws the item directly.
     */
    @Override
    public final View createView(View view, AppContext state, ContentItem2 item, ItemLevel itemLevel,
        Map events, ViewGroup parent) {
        return null;
    }

    /**
     * Shared with HMultiPane. Title and date use 28dp start and 30dp end margins. Without an
     * emergency, xlarge screens get a 132dp control column with the buttons stacked vertically.
     * Smaller screens get 108dp buttons, a 1x32dp separator ending 4dp before item_button, and a
     * clickable action panel. During an emergency all control params stay null.
     */
    static void layoutDetailView(View v) {
        // The detail view fills its parent; title, date, logo and date-time stack downward in that
        // order, each placed BELOW the one before.
        LayoutParams detailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //Layout for item title
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(titleParams, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20),
            DisplayUtils.dpToPx(30), 0);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(dateParams, DisplayUtils.dpToPx(28), 0, DisplayUtils.dpToPx(30), 0);
        dateParams.addRule(RtlHelper.getStartRule());
        dateParams.addRule(RelativeLayout.BELOW, R.id.item_title);

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(logoParams, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20),
            DisplayUtils.dpToPx(30), 0);
        logoParams.addRule(RelativeLayout.BELOW, R.id.item_date);

        RelativeLayout.LayoutParams dateTimeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(dateTimeParams, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20),
            DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
        dateTimeParams.addRule(RelativeLayout.BELOW, R.id.item_logo);

        RelativeLayout.LayoutParams controlParams = null;
        RelativeLayout.LayoutParams controlButtonsParams = null;
        RelativeLayout.LayoutParams controlSeparatorParams = null;

        // Reads the flag of this class, set by its last applyScreenTitle, also when HMultiPane is
        // the caller.
        if (!isEmergency) {
            if (DisplayUtils.isXLargeScreen()) {
                controlParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), LayoutParams.WRAP_CONTENT);
                RtlHelper.setMarginsDirectional(controlParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
                controlParams.addRule(RtlHelper.getEndRule());
                controlParams.addRule(RelativeLayout.BELOW, R.id.item_title);
                ((LinearLayout) v.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);

            } else {
                controlButtonsParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(108), LayoutParams.WRAP_CONTENT);
                RtlHelper.setMarginsDirectional(controlButtonsParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
                controlButtonsParams.addRule(RtlHelper.getEndRule());
                controlButtonsParams.addRule(RelativeLayout.BELOW, R.id.item_title);

                controlSeparatorParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(32));
                RtlHelper.setMarginsDirectional(controlSeparatorParams, 0, 0, DisplayUtils.dpToPx(4), 0);
                controlSeparatorParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
                controlSeparatorParams.addRule(RtlHelper.getStartIndex(), R.id.item_button);

                // the touch panel to show the buttons
                ((ImageView) v.findViewById(R.id.item_action)).setClickable(true);
                ((ImageView) v.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);
            }
        }

        ((DetailedMessageView) v).applyLayoutParams(detailParams, logoParams, controlParams, controlButtonsParams, controlSeparatorParams, titleParams, dateParams, dateTimeParams);
    }

    @Override
    public boolean onNotification(Notification p_notification) {

        if (p_notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            ContentNotification c = (ContentNotification) p_notification;
            // Uses the catalog set by the last applyScreenTitle; the close check below runs only
            // when the catalog reports a change.
            boolean refresh = catalog.handleContentChange(c);
            if (refresh) {
                try {
                    // A catalog left empty, or holding only a DummyItem placeholder, or without
                    // the message shown (deleted), closes this screen.
                    if (catalog.loadItems().size() == 0
                        || (catalog.loadItems().size() == 1 && catalog.loadItems().get(0) instanceof DummyItem)
                        || !catalog.loadItems().contains(shownItem)) {
                        // empty
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every path returns false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back presses are dropped during an emergency; the flag is static, so it reflects the
        // last message any instance showed.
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
        // During an emergency it returns true without reaching super.showMenu.
        if (isEmergency) {
            return true;
        }
        return super.showMenu();
    }

    @Override
    public final void styleTitleViews() {
        // Only delegates; unlike HMultiPane there is no list here to style.
        super.styleTitleViews();
    }

}
