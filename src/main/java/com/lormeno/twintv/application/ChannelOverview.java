package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

/**
 * Shows the channels of a catalog in a grid.
 */
public class ChannelOverview extends TwinTVBaseActivity {

    private TextView titleView;
    private GridView gridView;

    // dynamic page context
    static AppContext navigationState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadPageData();
        loadStylesheet("css/screens/mediaGridScreen.css");
        super.onCreate(savedInstanceState);

        // Returning here, before setContentView, leaves the views unset, so nothing below may run
        // after a restart request.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        // Determine current user-state from action.
        navigationState = takePendingAction(getIntent(), navigationState);
        if (navigationState == null) {
            // Error state. Do safe application restart....
            AppHelper.restartApp();
            return;
        }

        setContentView(R.layout.channeloverview);
        this.titleView = (TextView) findViewById(R.id.page_title);
        this.gridView = (GridView) findViewById(R.id.page_gridview);

        gridView.setColumnWidth(EpgChannelView.getColumnWidth(this));
        int sz = EpgChannelView.getColumnSpacing(this);
        gridView.setHorizontalSpacing(sz);
        // Item spacing is applied at start and end, 4dp on top and none at the bottom.
        RtlHelper.setPaddingDirectional(gridView, sz, DisplayUtils.dpToPx(4), sz, 0);

        gridView.setVerticalSpacing(0); // between rows
        gridView.setNumColumns(EpgChannelView.getNumColumns(this));

        AbsListView.OnScrollListener imageLoader = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        gridView.setOnScrollListener(imageLoader);

        // Create and add handler to receive data events
        initServiceList(new OverviewHandler(this));

        // A null catalog falls back to the one already held in navigationState.
        showCatalog((Catalog) null);

        styleTitleViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    void showCatalog(Catalog catalog) {
        if (catalog == null) {
            catalog = navigationState.getCatalog();
        }
        // Each call wraps the state in a new AppContext, passing the previous state as its third
        // argument. A list chosen for the grid replaces its channels at the level the grid was
        // opened at, so a root grid stays root and Back acts as without lists.
        navigationState = new AppContext(navigationState.getScreen(), null, navigationState);
        navigationState.replaceCatalog(catalog);
        navigationState.getCatalog().getItems();
        // loaded again, as the guide's list is, so the list chosen meanwhile shows
        navigationState.getCatalog().reset();
        navigationState.getCatalog().loadItems().size();

        if (catalog != null) {
            ChannelAdapter adapter = new ChannelAdapter(this, catalog);
            gridView.setAdapter(adapter);

            // apply current page title to navigation-bar
            TextView servicelistView = (TextView) findViewById(R.id.page_servicelist);
            // The width wraps the catalog title, with 10dp of padding on each side, and the height
            // fills the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            servicelistView.setLayoutParams(params);
            servicelistView.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
            servicelistView.setText(navigationState.getCatalog().getTitle());
        }
    }

    /**
     * The grid is built again when the channels change, as the guide's rows are: a grid opened
     * before the guide's data came hides the channels without events until then.
     */
    @Override
    public boolean onNotification(Notification notification) {
        super.onNotification(notification);
        ReloadTask.onChannelsChanged(this, notification);
        return false;
    }

    @Override
    protected final void refreshContent() {
        // When the service-list view exists, the catalog title is shown there, so the page title
        // is hidden instead.
        if (serviceListView != null){
            // hide page title
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setText(navigationState.getCatalog().getTitle());
        }

    }

    @Override
    public final AppContext getCurrentScreen() {
        return navigationState;
    }

    @Override
    public final void styleTitleViews() {
        View servicelistView = findViewById(R.id.page_servicelist);
        // This assumes the layout contains page_servicelist. The background is set before the base
        // styling runs.
        servicelistView.setBackgroundResource(R.drawable.btn_option_bg_sel);
        super.styleTitleViews();
    }
}
