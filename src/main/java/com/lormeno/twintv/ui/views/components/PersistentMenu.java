/*
 * Builds a row of menu buttons in the title bar from the start screen's menu items, leaving out
 * those marked invisible. Its state is static and shared by every instance: item visibility, icons
 * and the selected item, so a menu on a new screen keeps the same selection. Attaching registers
 * for content and message notifications and, while the visibility map is empty, starts a task to
 * fill it; detaching unregisters both. populateMenu() rebuilds every button on each call, from
 * setSelectedKey() and update(), splitting the items between fixed-width columns and a More
 * button.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The main menu kept in the title bar of every screen when options.menu_visible is set: the items
 * of the start screen's menu group, as many as fit, the rest behind a More button.
 */
public class PersistentMenu extends LinearLayout implements NotificationListener {

    /** MenuItem2 to Boolean, filled by MenuInitTask; an item with no entry is shown. */
    static Map visibilityMap = Collections.synchronizedMap(new HashMap());
    /** MenuItem2 to its icon StateListDrawable, for visible items only. */
    static Map iconCache = Collections.synchronizedMap(new HashMap());
    /** The uiid of the selected item, "Morebutton" for More, null for none. */
    public static String selectedItemId = null;

    public PersistentMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Drops the selection and makes the next menu work out every item's visibility again. */
    public static void reset() {
        selectedItemId = null;
        visibilityMap.clear();
    }

    public static void clearSelection() {
        selectedItemId = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
        // While the map is empty each attach starts the task; once it holds entries the task does
        // not run again until reset() clears it.
        if (visibilityMap.isEmpty())
            new MenuInitTask().start(new String[0]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
    }

    @Override
    public boolean onNotification(Notification n) {
        // As in the menu popup: message changes update the unread badge.
        if (n.getType() == NotificationType.NTF_MESSAGE_CHANGED
                || (n.getType() == NotificationType.NTF_CONTENT_CHANGED && "messages"
                        .equals(((ContentNotification) n).getReference().getTarget().getType()))) {
            // The refresh is posted to the main handler rather than run inline; false is returned
            // for every notification.
            AppHelper.getMainHandler().post(new RefreshRunnable(this));
        }
        return false;
    }

    /**
     * Selects the item that opens the menu group with this id, or the More button for
     * "MenuMore"; an unknown key keeps the selection. Rebuilds the menu.
     */
    public void setSelectedKey(String key) {
        if ("MenuMore".equals(key)) {
            selectedItemId = "Morebutton";
        } else {
            // Only visible items are searched, so a key whose item is hidden keeps the old
            // selection; the first matching item wins.
            for (Iterator i = visibleItems().iterator(); i.hasNext();) {
                MenuItem2 mi = (MenuItem2) i.next();
                if (mi.getAction().getScreen().getId().equals(key)) {
                    selectedItemId = mi.getUiid();
                    break;
                }
            }
        }
        populateMenu();
    }

    public void update() {
        populateMenu();
    }

    private static List visibleItems() {
        Application application = Session.getInstance().getConfig();
        // A copy, so removing hidden items leaves the configured list unchanged; an item whose map
        // entry is missing or TRUE stays.
        List items = new ArrayList(application.getStartScreen().getMenuItems());
        for (Iterator i = items.iterator(); i.hasNext();) {
            if (Boolean.FALSE.equals(visibilityMap.get(i.next())))
                i.remove();
        }
        return items;
    }

    void populateMenu() {
        // Old buttons are removed first, so each call rebuilds the row instead of adding to it.
        removeAllViews();
        List items = visibleItems();
        int columnWidth = (int) getResources().getDimension(R.dimen.menu_item_width);
        // With 7 visible items and 5 columns, shown below is 4 and items 4 to 6 go behind More;
        // with 5 items and 5 columns all 5 get buttons and no More is made.
        int numColumns = MenuDialog.getNumColumns(columnWidth);
        // Everything fits, or the last column becomes the More button.
        int shown = items.size() <= numColumns ? items.size() : numColumns - 1;
        boolean moreSelected = "Morebutton".equals(selectedItemId);
        int moreBadge = 0;
        for (int ix = 0; ix < items.size(); ix++) {
            MenuItem2 mi = (MenuItem2) items.get(ix);
            MenuGroup group = mi.getAction().getScreen();
            boolean selected = mi.getUiid() != null && mi.getUiid().equals(selectedItemId);
            // Only an item opening a THMultiPane group gets the unread message count; it is
            // counted for items behind More too, so their sum can appear on More.
            int badge = group.getTemplate().equals("THMultiPane") ? IViewHandler.getInstance()
                    .getItems(new ContentReference("zw:messages?state=unread")).size() : 0;
            if (ix >= shown) {
                // More shows as selected when selectedItemId is Morebutton or when the selected
                // item is one of those behind it.
                moreSelected |= selected;
                moreBadge += badge;
                continue;
            }
            View button = createButton((Drawable) iconCache.get(mi), mi.getTitle(), badge, selected);
            // Each button gets its own listener holding the item, its group and its action.
            button.setOnClickListener(new MenuItemClickListener(this, mi, group, mi.getAction()));
            addView(button, new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (shown < items.size()) {
            StateListDrawable moreIcon = new StateListDrawable();
            Drawable moreNormal = getResources().getDrawable(R.drawable.icon_more_normal);
            Drawable moreSel = getResources().getDrawable(R.drawable.icon_more_selected);
            // A StateListDrawable uses the first state that matches, so the wildcard normal icon
            // must be added last or it would mask pressed and selected.
            moreIcon.addState(new int[] { android.R.attr.state_pressed }, moreSel);
            moreIcon.addState(new int[] { android.R.attr.state_selected }, moreSel);
            moreIcon.addState(StateSet.WILD_CARD, moreNormal);
            View more = createButton(moreIcon, Application.getString(TextKey.genMore), moreBadge, moreSelected);
            // The listener gets the whole visible list and the column width, not only the items
            // behind More.
            more.setOnClickListener(new MoreButtonClickListener(this, items, columnWidth));
            addView(more, new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private View createButton(Drawable icon, CharSequence title, int badgeCount, boolean selected) {
        // Inflated without a parent, so the LayoutParams given by the caller decide the button's
        // size.
        ViewGroup item = (ViewGroup) View.inflate(getContext(), R.layout.d_menu_item, null);
        TextView titleView = (TextView) item.findViewById(R.id.menu_title);
        ZWBadgeView badge = (ZWBadgeView) item.findViewById(R.id.menubadge);
        if (!IxletecStyler.ixletecEnabled) {
            titleView.setTextAppearance(getContext(), R.style.menu_item);
            badge.applyPlatformStyle();
        } else {
            IxletecStyler.applyStyle(item, "tab-bar", null, null, this);
            IxletecStyler.applyStyle(titleView, "tab-bar-item", null, null, item);
        }
        ((ImageView) item.findViewById(R.id.menu_icon)).setImageDrawable(icon);
        titleView.setText(title);
        titleView.setIncludeFontPadding(false);
        badge.setCount(badgeCount);
        // Selecting the group also selects its children, so a state-list icon such as More's shows
        // its selected state.
        item.setSelected(selected);
        return item;
    }
}
