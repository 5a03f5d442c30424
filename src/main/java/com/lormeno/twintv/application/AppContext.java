package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation context of a screen: the menu group (screen) it shows, the path of catalogs from the
 * root to the current one and the selection in the current catalog. Screens pass it on through
 * TwinTVBaseActivity.putPendingAction/takePendingAction. Position is the selection: the
 * selected item of the current catalog. Row is the selected row of a screen's vertical list
 * (the selection when none is given: callers give the chosen row as the position), offset the
 * selected place within that row.
 */
public class AppContext {

    private MenuGroup menuGroup;
    private List<Catalog> path = new ArrayList<Catalog>();
    private AppContext parent;
    private Map<String, Object> properties = new HashMap<String, Object>();
    private Action action;
    private int position;
    private int row = -1;
    private int offset;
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
     * A copy of source with the same screen, path, properties and action. keepSelection also keeps
     * its position, row, offset and column; otherwise the selection starts at the first item.
     */
    public AppContext(final AppContext source, final boolean keepSelection) {
        this.menuGroup = source.menuGroup;
        this.path = new ArrayList<Catalog>(source.path);
        this.parent = source.parent;
        this.properties = new HashMap<String, Object>(source.properties);
        this.action = source.action;
        this.flag = source.flag;
        if (keepSelection) {
            this.position = source.position;
            this.row = source.row;
            this.offset = source.offset;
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

    /** The selected item of the current catalog; null when there is none at the position. */
    public ContentItem2 getItem() {
        final Catalog catalog = getCatalog();
        if (catalog == null || catalog.getItems() == null || position < 0 || position >= catalog.getItems().size()) {
            return null;
        }
        return (ContentItem2) catalog.getItems().get(position);
    }

    /**
     * The channel list a player pages through when the current catalog holds no channels: the
     * first catalog under the configured channel root.
     */
    public Catalog getFallbackCatalog() {
        return (Catalog) Session.getInstance().getConfig().getChannelRoot().getItems().get(0);
    }

    /**
     * A root pager: one catalog deep and enabled. A disabled copy (the remote screen's, over the
     * screen it was opened from) is never root, so back closes that screen.
     */
    public boolean isRoot() {
        return enabled && path.size() <= 1;
    }

    /** A copy, so callers may shorten it. */
    public List<Catalog> getPath() {
        return new ArrayList<Catalog>(path);
    }

    /**
     * Puts the catalog in place of this context's own, at the same level: a list chosen for a
     * screen replaces its channels at the level the screen was opened at.
     */
    public void replaceCatalog(final Catalog catalog) {
        if (!path.isEmpty()) {
            path.remove(path.size() - 1);
        }
        path.add(catalog);
    }

    public List<Catalog> getStack() {
        return path;
    }

    public void setStack(final List stack) {
        this.path = new ArrayList<Catalog>(stack);
    }

    /**
     * Back to the root catalog; the selection stays when the context is at the root already. A
     * channel at the root (its programmes selected in it) becomes the selection itself.
     */
    public void reset() {
        if (path.size() > 1) {
            position = 0;
        }
        while (path.size() > 1) {
            path.remove(path.size() - 1);
        }
        if (getRootCatalog() instanceof Channel) {
            path.set(0, new Catalog(new ArrayList<Object>(path.subList(0, 1))));
            position = 0;
        }
        column = 0;
    }

    /** Back one level: the current catalog leaves the path; the root stays. */
    public void handleBack() {
        if (path.size() > 1) {
            path.remove(path.size() - 1);
        }
    }

    /** Loads the items of every catalog on the path, so views built from this context find them. */
    public void prepare() {
        for (final Catalog catalog : path) {
            catalog.loadItems();
        }
    }

    public AppContext getParent() {
        return parent;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getRow() {
        return row >= 0 ? row : position;
    }

    public void setRow(final int row) {
        this.row = row;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(final Action action) {
        this.action = action;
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
