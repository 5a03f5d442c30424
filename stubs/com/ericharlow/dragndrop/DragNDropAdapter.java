/*
 * Stand-in for DragNDropAdapter of Eric Harlow's drag-and-drop ListView sample (not served by any
 * Maven repository), in the tree's fork: its rows are a Catalog's items, each in a
 * ListViewItemEditable row (layout R.layout.listview_item_editable) shown in the list's
 * ItemViewMode. It keeps the checked items and the service list being edited, moves a row on drop,
 * removes it when dragged off, and saves and restores that state in a Bundle.
 */
package com.ericharlow.dragndrop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;

import java.util.ArrayList;
import java.util.List;

public class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

    private static final String STATE_EDITED = "DNDADAPTER_EDITED";
    private static final String STATE_CHECKED = "DNDADAPTER_CHECKED";

    private final Context context;
    private final Catalog catalog;
    private final View.OnClickListener listener;
    private ItemViewMode mode = ItemViewMode.normal;
    private Catalog editedCatalog;
    private ArrayList<ContentItem2> checkedItems = new ArrayList<ContentItem2>();

    /** Follows the user's taps on a row's check boxes; each box carries its row's item as tag. */
    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View box) {
            ContentItem2 item = (ContentItem2) box.getTag();
            checkedItems.remove(item);
            if (((CheckBox) box).isChecked()) {
                checkedItems.add(item);
            }
        }
    };

    /** listener gets the clicks on a row's title, arrow and Remove. */
    public DragNDropAdapter(Context context, Catalog catalog, View.OnClickListener listener) {
        this.context = context;
        this.catalog = catalog;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return catalog.loadItems().size();
    }

    @Override
    public ContentItem2 getItem(int position) {
        return (ContentItem2) catalog.loadItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItemEditable row = (ListViewItemEditable) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.listview_item_editable, parent, false));
        ContentItem2 item = getItem(position);
        // The row carries its item under this key for ServiceListPopup's click handling.
        row.setTag(R.id.listview_item_editable_checkbox, item);
        TextView title = (TextView) row.findViewById(R.id.listview_item_editable_title);
        // a list reads its name (a renamed one its new name), a channel its title
        title.setText(item instanceof Channel ? item.getTitle() : item.getName());
        title.setOnClickListener(listener);
        row.findViewById(R.id.listview_item_editable_arrow).setOnClickListener(listener);
        row.findViewById(R.id.listview_item_editable_delete).setOnClickListener(listener);
        for (int id : new int[] { R.id.listview_item_editable_checkbox, R.id.listview_item_editable_remove }) {
            View box = row.findViewById(id);
            box.setTag(item);
            box.setOnClickListener(checkListener);
        }
        row.applyMode(mode, isUserList(item));
        row.setItemChecked(checkedItems.contains(item));
        return row;
    }

    /** Only the subscriber's own service lists can be edited or removed. */
    private static boolean isUserList(ContentItem2 item) {
        return item instanceof Catalog && item.getUri() != null
                && ((Catalog) item).getQuery().getParams() != null
                && "subscriber".equals(((Catalog) item).getQuery().getParams().get("type"));
    }

    void setViewMode(ItemViewMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Starts editing a service list: its items are the checked ones. */
    void setEditedCatalog(Catalog edited) {
        editedCatalog = edited;
        setCheckedItems(edited.loadItems());
    }

    /** The service list being edited, now holding the checked items in list order; null if none. */
    public Catalog getEditedCatalog() {
        if (editedCatalog != null) {
            editedCatalog.setItems(getCheckedItems());
        }
        return editedCatalog;
    }

    /** The checked items in the list's order. */
    public List<ContentItem2> getCheckedItems() {
        List<ContentItem2> result = new ArrayList<ContentItem2>();
        for (int i = 0; i < getCount(); i++) {
            if (checkedItems.contains(getItem(i))) {
                result.add(getItem(i));
            }
        }
        return result;
    }

    public void setCheckedItems(List items) {
        checkedItems = new ArrayList<ContentItem2>(items);
        notifyDataSetChanged();
    }

    public Bundle saveState(Bundle outState) {
        outState.putSerializable(STATE_EDITED, editedCatalog);
        outState.putSerializable(STATE_CHECKED, checkedItems);
        return outState;
    }

    public void restoreState(Bundle savedState) {
        editedCatalog = (Catalog) savedState.getSerializable(STATE_EDITED);
        List checked = (List) savedState.getSerializable(STATE_CHECKED);
        if (checked != null) {
            setCheckedItems(checked);
        }
    }

    @Override
    public void onRemove(int which) {
        checkedItems.remove(catalog.loadItems().remove(which));
        notifyDataSetChanged();
    }

    @Override
    public void onDrop(int from, int to) {
        List items = catalog.loadItems();
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
