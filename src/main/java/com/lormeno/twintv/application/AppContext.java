package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MenuGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation context of a screen: the menu group (screen) it shows, the path of catalogs from the
 * root to the current one and the selection in the current catalog. Screens pass it on through
 * TwinTVBaseActivity.putPendingAction/takePendingAction.
 */
public class AppContext {

    private MenuGroup menuGroup;
    private List<Catalog> path = new ArrayList<Catalog>();
    private AppContext parent;
    private Map<String, Object> properties = new HashMap<String, Object>();
    private Map<String, Object> extras = new HashMap<String, Object>();
    private int index;
    private int position;
    private int column;
    private boolean flag;
    private boolean enabled = true;

    /** A root context: the catalog is the only entry of the path. */
    public AppContext(final MenuGroup screen, final Catalog catalog) {
        this.menuGroup = screen;
        if (catalog != null) {
            path.add(catalog);
        }
    }

    /**
     * A copy of source with the same screen, path and properties. keepSelection also keeps its
     * index, position and column; otherwise the selection starts at the first item.
     */
    public AppContext(final AppContext source, final boolean keepSelection) {
        this.menuGroup = source.menuGroup;
        this.path = new ArrayList<Catalog>(source.path);
        this.parent = source.parent;
        this.properties = new HashMap<String, Object>(source.properties);
        this.extras = new HashMap<String, Object>(source.extras);
        this.flag = source.flag;
        if (keepSelection) {
            this.index = source.index;
            this.position = source.position;
            this.column = source.column;
        }
    }

    /** A context one level below parent: its path followed by catalog. */
    public AppContext(final MenuGroup screen, final Catalog catalog, final AppContext parent) {
        this.menuGroup = screen;
        this.parent = parent;
        if (parent != null) {
            path.addAll(parent.path);
        }
        if (catalog != null && (path.isEmpty() || path.get(path.size() - 1) != catalog)) {
            path.add(catalog);
        }
    }

    public MenuGroup getMenuGroup() {
        return menuGroup;
    }

    public void setMenuGroup(final MenuGroup menuGroup) {
        this.menuGroup = menuGroup;
    }

    public MenuGroup getScreen() {
        return menuGroup;
    }

    public MenuGroup getPage() {
        return menuGroup;
    }

    /** The current catalog, the last of the path; null for an empty path. */
    public Catalog getCatalog() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Catalog getRootCatalog() {
        return path.isEmpty() ? null : path.get(0);
    }

    public Object getRootItem() {
        return getRootCatalog();
    }

    /** The selected item of the current catalog; null when there is none at the index. */
    public ContentItem2 getItem() {
        final Catalog catalog = getCatalog();
        if (catalog == null || catalog.getItems() == null || index < 0 || index >= catalog.getItems().size()) {
            return null;
        }
        return (ContentItem2) catalog.getItems().get(index);
    }

    public boolean isRoot() {
        return path.size() <= 1;
    }

    /** A copy, so callers may shorten it. */
    public List<Catalog> getPath() {
        return new ArrayList<Catalog>(path);
    }

    public List<Catalog> getStack() {
        return path;
    }

    public void setStack(final List stack) {
        this.path = new ArrayList<Catalog>(stack);
    }

    /** Back to the root catalog with the first item selected. */
    public void reset() {
        while (path.size() > 1) {
            path.remove(path.size() - 1);
        }
        index = 0;
        position = 0;
        column = 0;
    }

    public AppContext getParent() {
        return parent;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /** The extras logged with a screen open. */
    public Map<String, Object> getDetails() {
        return extras;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(final int column) {
        this.column = column;
    }

    public void resetColumn() {
        this.column = 0;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
