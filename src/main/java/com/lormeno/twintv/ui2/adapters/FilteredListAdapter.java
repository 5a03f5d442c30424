/*
 * Presents the children of one Catalog as list rows, keeping in positions the source indexes of
 * the children to show. buildPositions fills that mapping from rootGroup.loadItems() and runs in
 * the constructor and on every notifyDataSetChanged, so the row count, the item lookup and the
 * created views all follow the last rebuild. Each row view is produced by the ViewFactory with a
 * copy of the shared AppContext that carries the child's source index rather than the row number.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FilteredListAdapter extends BaseListAdapter
{
    protected Context context;
    protected ViewFactory adapterHelper;
    protected AppContext viewState;
    protected Catalog rootGroup;
    /**
     * Maps row index to source index in rootGroup.loadItems(), stored as boxed Integers; it is
     * empty when rootGroup is null.
     */
    protected List positions;
    protected ItemLevel callbacks;
    protected boolean unfiltered;
    
    public FilteredListAdapter(final Context context, final ViewFactory adapterHelper, final AppContext viewState, final Catalog rootGroup, final ItemLevel callbacks) {
        this.context = context;
        this.adapterHelper = adapterHelper;
        this.viewState = viewState;
        this.rootGroup = rootGroup;
        this.callbacks = callbacks;
        this.unfiltered = true;
        this.buildPositions();
    }
    
    /**
     * Rebuilds positions from scratch; with no rootGroup it stays empty and the list shows no
     * rows.
     */
    private void buildPositions() {
        this.positions = new ArrayList();
        if (this.rootGroup != null) {
            this.rootGroup.loadItems();
            if (!this.unfiltered) {
                for (int i = 0; i < this.rootGroup.loadItems().size(); ++i) {
                    final ContentItem2 item = (ContentItem2)this.rootGroup.loadItems().get(i);
                    // In this mode, only items that are not catalogs and items that are Channels
                    // are kept.
                    if (!(item instanceof Catalog) || item instanceof Channel) {
                        this.positions.add((Object)i);
                    }
                }
            }
            else {
                // Index of the first visible catalog holding placeholder items, shown only when nothing else is
                int n = -1;
                for (int j = 0; j < this.rootGroup.loadItems().size(); ++j) {
                    final ContentItem2 item = (ContentItem2)this.rootGroup.loadItems().get(j);
                    // A child qualifies when it is not a Catalog; when it is a hidden Catalog and
                    // there is no session; when it is a visible Catalog with children; or when a
                    // session exists, its filter passes the child, and the child is a Channel or
                    // has children.
                    if (!(item instanceof Catalog) || (item instanceof Catalog && !((Catalog)item).isVisible() && HandlerRegistry.getInstance().getSession() == null) || (item instanceof Catalog && ((Catalog)item).isVisible() && ((Catalog)item).loadItems().size() > 0) || (item instanceof Catalog && HandlerRegistry.getInstance().getSession() != null && HandlerRegistry.getInstance().getSession().passesFilter(item) && (item instanceof Channel || ((Catalog)item).loadItems().size() > 0))) {
                        // The first visible catalog whose first child is a DummyItem is held back
                        // in n instead of being shown, and later ones are added normally. For
                        // example, children [catalog of placeholders, plain item] give positions
                        // [1].
                        if (n != -1 || !(item instanceof Catalog) || !((Catalog)item).isVisible() || ((Catalog)item).loadItems().size() <= 0 || !(((Catalog)item).loadItems().get(0) instanceof DummyItem)) {
                            this.positions.add((Object)j);
                        }
                        else {
                            n = j;
                        }
                    }
                }
                // For example, children [catalog of placeholders] alone give positions [0].
                if (this.positions.size() == 0 && n != -1) {
                    this.positions.add((Object)n);
                }
            }
        }
    }
    
    public final int getCount() {
        return this.positions.size();
    }
    
    /**
     * Maps the row to its source index and returns that child. It returns null when the row or the
     * mapped index is out of range, e.g. n = -1 or n >= getCount().
     */
    @Override
    protected final ContentItem2 getContentItem(final int n) {
        ContentItem2 contentItem2;
        if (this.getSourceIndex(n) >= 0 && this.getSourceIndex(n) < this.rootGroup.loadItems().size()) {
            contentItem2 = (ContentItem2)this.rootGroup.loadItems().get(this.getSourceIndex(n));
        }
        else {
            contentItem2 = null;
        }
        return contentItem2;
    }
    
    private int getSourceIndex(final int n) {
        if (n >= 0 && n < this.positions.size()) {
            return (int)this.positions.get(n);
        }
        return -1;
    }
    
    public final Object getItem(final int n) {
        return this.getContentItem(n);
    }
    
    /**
     * The AppContext copy keeps the per-row position out of the shared viewState; the position set
     * is the child's index in the catalog, not n.
     */
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        final ContentItem2 entity = this.getContentItem(n);
        final AppContext appContext = new AppContext(this.viewState, true);
        appContext.setPosition(this.getSourceIndex(n));
        return this.adapterHelper.createView(view, appContext, entity, this.callbacks, null, viewGroup);
    }
    
    /**
     * Rebuilds the mapping before notifying, so observers that read getCount and getItem after the
     * notification see the new rows.
     */
    public final void notifyDataSetChanged() {
        this.buildPositions();
        super.notifyDataSetChanged();
    }
}
