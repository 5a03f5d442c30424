package com.lormeno.twintv.application;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.util.List;

/**
 * Loads the items of the current screen's catalog again in the background, then shows them in the
 * screen's list and refreshes the screen's content. Posted as a Runnable, it starts the same reload.
 */
final class ReloadTask extends BackgroundTask implements Runnable {

    final TwinTVBaseActivity activity;
    Catalog catalog;

    ReloadTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    /** Reloads the screen when its channels changed (a "channels" content notification). */
    static void onChannelsChanged(final TwinTVBaseActivity activity, final Notification notification) {
        if (!activity.isFinishing() && notification instanceof ContentNotification
                && "channels".equals(((ContentNotification) notification).getReference().getTarget().getType()))
            activity.runOnUiThread(new ReloadTask(activity));
    }

    @Override
    public void run() {
        execute(new String[0]);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // A screen without a catalog has nothing to load again.
        if (activity.getCurrentScreen() != null && activity.getCurrentScreen().getCatalog() != null) {
            catalog = activity.getCurrentScreen().getCatalog();
            // A copy is loaded again, so the shared list, which open views and dialogs read
            // meanwhile, is never found empty; its new items are swapped in on the main thread.
            final Catalog fresh = new Catalog(catalog);
            fresh.reset();
            fresh.loadItems();
            return fresh.getItems();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result != null)
            catalog.setItems((List) result);
        // The screen's list (the guide's channel rows, the channel grid) is rebuilt from the
        // reloaded catalog, so a screen opened before its data arrived shows it.
        View list = activity.findViewById(R.id.page_listview);
        if (list == null)
            list = activity.findViewById(R.id.page_gridview);
        // The day columns' rows may still be built in the background from the items before this
        // reload, and would keep them: the reload runs again once their adapter is set.
        if (list instanceof VListCatalogView && ((AdapterView) list).getAdapter() == null)
            list.postDelayed(new ReloadTask(activity), 200);
        if (list instanceof AdapterView && ((AdapterView) list).getAdapter() instanceof BaseAdapter)
            ((BaseAdapter) ((AdapterView) list).getAdapter()).notifyDataSetChanged();
        activity.refreshContent();
    }
}
