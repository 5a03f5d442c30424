package com.lormeno.twintv.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

import java.util.List;

/**
 * Lists the menu items that did not fit in the menu bar. The menu parks its item list under the
 * action id in the "UiControls" extra; the last "TO_BE_SHOWN" items of it are shown here.
 */
public class MenuMore extends TwinTVBaseActivity {

    private List items;
    private LinearLayout itemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        List menuItems = takePendingList(intent.getIntExtra("UiControls", -1), null);
        // Without the parked list (the process was restarted) there is nothing to show.
        if (menuItems == null) {
            AppHelper.restartApp();
            return;
        }
        items = menuItems.subList(menuItems.size() - intent.getIntExtra("TO_BE_SHOWN", menuItems.size()), menuItems.size());

        setContentView(R.layout.screen_generic);
        // the title bar shows the More button's text
        ViewStub stub = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
        stub.setLayoutResource(R.layout.titlebarstyle_title);
        stub.inflate();
        ((TextView) findViewById(R.id.page_title)).setText(Application.getString(TextKey.genMore));
        ScrollView scrollView = new ScrollView(this);
        itemList = new LinearLayout(this);
        itemList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemList);
        ((ViewGroup) findViewById(R.id.content)).addView(scrollView);
        styleTitleViews();
        refreshContent();
    }

    /**
     * MenuMore stands for no screen of the configuration.
     */
    @Override
    public AppContext getCurrentScreen() {
        return null;
    }

    @Override
    protected void refreshContent() {
        if (itemList == null) {
            return;
        }
        itemList.removeAllViews();
        for (int ix = 0; ix < items.size(); ix++) {
            MenuItem2 mi = (MenuItem2) items.get(ix);
            View menuItem = View.inflate(this, R.layout.d_menu_item, null);
            ((ImageView) menuItem.findViewById(R.id.menu_icon)).setImageDrawable(MenuDialog.createItemDrawable(mi));
            ((TextView) menuItem.findViewById(R.id.menu_title)).setText(mi.getTitle());
            // As in the menu, the item that opens a THMultiPane screen shows the unread message
            // count.
            if (mi.getAction().getScreen().getTemplate().equals("THMultiPane")) {
                ZWBadgeView badge = (ZWBadgeView) menuItem.findViewById(R.id.menubadge);
                if (!IxletecStyler.ixletecEnabled) {
                    badge.applyPlatformStyle();
                }
                badge.setCount(IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());
            }
            menuItem.setSelected(mi.getId().equals(MenuDialog.selectedMenuId));
            menuItem.setTag(mi);
            menuItem.setOnClickListener(this);
            itemList.addView(menuItem);
        }
    }

    /**
     * An item runs its action as a click in the menu would; the open broadcast closes this screen.
     */
    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof MenuItem2)) {
            super.onClick(v);
            return;
        }
        MenuItem2 item = (MenuItem2) v.getTag();
        MenuDialog.selectedMenuId = item.getId();
        PersistentMenu.selectedItemId = item.getUiid();
        TwinTVBaseActivity.sendOpenBroadcast(this);
        AbstractSettingsActivity.sendDestroyedBroadcast(this);
        ActionEvent actionEvent = new ActionEvent(EventCategory.ui, item.getName());
        TwinTVBaseActivity.setTrigger(actionEvent);
        item.getAction().executeWithFlag(null, actionEvent, v, true);
    }
}
