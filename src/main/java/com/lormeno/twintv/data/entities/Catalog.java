/*
 * Catalog is a content item that holds child items, loads them lazily from its URI, and can filter
 * them. Most work happens in loadItems. It resolves the URI template, with resolveToken supplying
 * the values, then asks every matching content handler for items. Next it replaces each expandable
 * child catalog with that child's own items, then filters the result by the session's filter mode.
 * The items, expandedItems, filteredItems and expanded fields move together and are guarded by
 * synchronized(this) in reset, setItems, getItems and loadItems. reset undoes a load so the next
 * loadItems rebuilds it, and handleContentChange calls reset when the change concerns this
 * catalog.
 */
package com.lormeno.twintv.data.entities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.lormeno.twintv.data.utils.FilterModeConstants;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.util.PlaybackInfoProvider;
import com.lormeno.twintv.data2.util.TemplateResolver;

public class Catalog extends ContentItem2 implements PlaybackInfoProvider {
    private Feature dataSource;

    /**
     * Loaded children, or null when not loaded yet; a null value makes loadItems fetch them. After
     * expansion this holds the flattened list, not the list the handlers returned.
     */
    List items = null;
    /**
     * Holds copies of the expandable child catalogs, taken just before they were flattened into
     * items. When the URI cannot be fetched again, reset restores these copies into items.
     */
    List expandedItems = null; //the equivalent list of expanded sub-catalogs

    /**
     * Cached subset of items that passes the session filter, rebuilt only when null. setItems,
     * reset and a change of session revision all clear it.
     */
    List filteredItems = null; // a filtered list, typically by the session

    /**
     * When true, a parent's loadItems replaces this catalog with this catalog's own loaded items.
     */
    boolean expandable = false;

    /**
     * Set once items has been flattened, so later loadItems calls do not flatten it again; reset
     * clears it.
     */
    boolean expanded = false;

    /**
     * Session revision at the time filteredItems was last built. The value -1 means it was never
     * built, so the revision check in loadItems is skipped.
     */
    private int lastServiceId = -1;

    private ContentReference query;

    private String uiid;

    private String displayId;
    String uri = null;

    boolean selected;

    String type;

    String label;

    boolean visible;

    String placeholderText;

    private List relatedItems;

    /**
     * Copies the lists into new ArrayLists, so either catalog can replace or change its own lists
     * without affecting the other; the child items themselves are shared. The fields expanded,
     * filteredItems, query, uiid, displayId and relatedItems are not copied.
     */
    public Catalog(Catalog src) {
        super(src);
        items = src.items != null ? new ArrayList<ContentItem2>(src.items) : null;
        expandedItems = src.expandedItems != null ? new ArrayList<ContentItem2>(src.expandedItems) : null;
        type = src.type;
        expandable = src.expandable;
        uri = src.uri;
        selected = src.selected;
        label = src.label;
        visible = src.visible;
        placeholderText = src.placeholderText;
    }

    /**
     * Gets a random id and takes its URI from the reference's string form.
     */
    public Catalog(ContentReference query) {
        super(UUID.randomUUID().toString(), null);
        uri = query.toString();
        this.query = query;
    }

    public Catalog(String id, String title, String category) {
        super(id, title);
        this.type = category;
    }

    public Catalog(String id, String label, String title, String subtitle) {
        super(id, title);
        type = subtitle;
        this.label = label;

    }

    public Catalog(String id, String label, String title, String subtitle, String uri, int flags) {
        super(id, title, uri, flags);
        type = subtitle;
        this.label = label;
    }

    /**
     * Uses the given list as is, without copying it. Because items is already set, loadItems skips
     * the fetch.
     */
    public Catalog(List x) {
        super(UUID.randomUUID().toString(), null);
        items = x;
    }

    @Override
    public final String getUiid() {
        // The id is cached on the first call; copyFrom overwrites it with the source's id, so a
        // catalog that takes over another's content also takes over its identity.
        if (uiid == null)
            uiid = super.getUiid();
        return uiid;
    }

    /**
     * A catalog's label is its name, so, as an item's title falls back to its name, a catalog
     * without a title shows its label.
     */
    @Override
    public String getTitle() {
        return super.getTitle() != null ? super.getTitle().toString() : getLabel();
    }

    @Override
    public String getLabel() {
        return label;
    }

    public final void setLabel(CharSequence label) {
        // Stores a String copy of the CharSequence, or null.
        this.label = label != null ? label.toString() : null;
    }

    public final void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public final Feature getDataSource() {
        return this.dataSource;
    }

    public final void setDataSource(Feature feature) {
        this.dataSource = feature;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Undoes loading and expansion for this catalog and every nested catalog. The nested ones are
     * reset after this one's lock is released: one that loads its items may ask for this one's
     * (locking nested, then this), so holding both here could deadlock.
     */
    public final void reset() {
        List<Catalog> nested = new ArrayList<Catalog>();
        synchronized (this) {
            ContentReference cr = new ContentReference(getUri());
            // Decides whether the catalog has something to rebuild from: a valid URI, saved
            // sub-catalog copies, or items together with a URI. A catalog that has items but no
            // URI and no copies keeps its items; only its children are reset.
            boolean hasSource = getUri() != null && cr.isValid() ||
                    expandedItems != null ||
                    (items != null && getUri() != null);
            if (hasSource) {
                // expandedItems was generated from items
                if (items != null) {
                    // Collects from both lists, because after flattening items holds the
                    // children's items rather than the expandable catalogs themselves.
                    for (ContentItem2 i : (List<ContentItem2>) items) {
                        if (i instanceof Catalog)
                            nested.add((Catalog) i);
                    }
                }
                // cleanup all sub-levels
                if (expandedItems != null) {
                    for (ContentItem2 i : (List<ContentItem2>) expandedItems) {
                        if (i instanceof Catalog)
                            nested.add((Catalog) i);
                    }
                }
                // items is cleared when the URI can be fetched again, so the next loadItems
                // fetches again; otherwise it takes the saved sub-catalog copies, or null when
                // none were made. Clearing expanded makes those copies get flattened again.
                items = null;
                items = getUri() != null && cr.isValid() ? null : expandedItems;
                expandedItems = null;
                filteredItems = null;
                expanded = false;
            } else {
                if (items != null) {
                    for (ContentItem2 i : (List<ContentItem2>) items) {
                        if (i instanceof Catalog)
                            nested.add((Catalog) i);
                    }
                }
            }
        }
        for (Catalog c : nested)
            c.reset();
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public String getUri() {
        // The URI is read from the superclass once and cached; setLink clears the cache so the new
        // link is picked up.
        if (uri == null) {
            uri = super.getUri();
        }
        return uri;
    }

    @Override
    public final ContentReference getQuery() {
        // Built from the URI on first use and kept afterwards.
        if (query == null)
            query = new ContentReference(getUri());
        return query;
    }

    public final void setItems(List items) {
        synchronized (this) {
            this.items = items;
            // the filtered list was made from the old items
            filteredItems = null;
        }
    }

    public final List getItems() {
        synchronized (this) {
            return items;
        }
    }

    public final List<ContentItem2> loadItems() {
        synchronized (this) {
            // If the session revision has changed since the filter was applied, the cache is
            // dropped so it is rebuilt below. Example: lastServiceId is 3 and the revision is now
            // 4, so filteredItems becomes null.
            if (lastServiceId >= 0 &&
                    (HandlerRegistry.getInstance().getSession()) != null) {
                if (HandlerRegistry.getInstance().getSession().getRevision() != lastServiceId)
                    filteredItems = null;
            }
            if (items == null) { // lazy load
                // The URI is resolved with this catalog as value provider (see resolveToken)
                // before it is queried.
                ContentReference query = new ContentReference(TemplateResolver.resolve(buildRequestUri(), this));

                if (query.isValid()) {
                    new StringBuilder("getContentReferenceItems: ").append(getUri());

                    // Every handler matching the query contributes. The first handler's list
                    // becomes the accumulator and the later lists are appended to it.
                    ChannelProvider chp[] = HandlerRegistry.getInstance().getContentHandlers(query);
                    List<ContentItem2> cl = null;
                    for (int i = 0; i < chp.length; i++) {
                        if (cl == null) {
                            cl = chp[i].getItems(query);
                        } else {
                            cl.addAll(chp[i].getItems(query));
                        }
                    }
                    // A collection query that returns exactly one catalog makes this catalog take
                    // over that catalog's content. copyFrom overwrites uri, so the original link
                    // is put back afterwards and the URI stays the same.
                    if (query.isCollection() &&
                            cl != null &&
                            cl.size() == 1 &&
                            cl.get(0) instanceof Catalog) {
                        String link = getUri();
                        copyFrom(cl.get(0));
                        setLink(link);
                    } else {
                        items = cl;
                    }
                } else if ("TargetedItemsCatalog".equals(type)) {
                    Catalog x = findTargetedItem();
                    if (x != null) {
                        copyFrom(x);
                    } else {
                        items = new ArrayList();
                    }
                } else {
                    // An empty list marks the catalog as loaded, so later calls do not try again.
                    items = new ArrayList();
                }
            }
            // This is reached when no handler matched. A fresh empty list is returned and items
            // stays null, so the next call queries again.
            if (items == null)
                return new ArrayList();

            // Flattens one level per call. Example: items [A (expandable, with 3 items), B]
            // becomes [a1, a2, a3, B], and expandedItems becomes [copy of A].
            if (expanded == false && items.size() > 0) {
                List<ContentItem2> ll = new ArrayList<ContentItem2>();
                for (ContentItem2 item : (List<ContentItem2>) items) {
                    if (item instanceof Catalog && ((Catalog) item).expandable) {
                        if (expandedItems == null) {
                            expandedItems = new ArrayList<ContentItem2>(items.size());
                        }
                        Catalog zz = new Catalog((Catalog) item);
                        expandedItems.add(zz);
                        new StringBuilder("ExpandIntoParent: ").append((Object) item.getTitle()).append(" Uiid: ")
                                .append(item.getUiid());
                        // The child's lock is taken while this catalog's lock is held, which is
                        // the lock order that reset avoids reversing.
                        ll.addAll(((Catalog) item).loadItems());
                    } else {
                        ll.add(item);
                    }
                }
                items = ll;
                expanded = true;
            }

            if (items != null && items.size() > 0 && HandlerRegistry.getInstance().getSession() != null) {
                if (filteredItems == null) {
                    // The filter applies in SECONDARY mode whatever the items are, and in PRIMARY
                    // mode only when the first item is a Channel. Only the first item is checked.
                    boolean test = ((items.get(0) instanceof Channel &&
                            HandlerRegistry.getInstance().getSession().filterMode == FilterModeConstants.PRIMARY) ||
                                    HandlerRegistry.getInstance().getSession().filterMode == FilterModeConstants.SECONDARY);
                    if (test) {
                        filteredItems = new ArrayList();
                        lastServiceId = HandlerRegistry.getInstance().getSession().getRevision();
                        for (ContentItem2 ci : (List<ContentItem2>) items) {
                            if (HandlerRegistry.getInstance().getSession().passesFilter(ci)) {
                                filteredItems.add(ci);
                            }
                        }
                    }
                }
            }
            List<ContentItem2> _items = items;
            // Uses the same condition as the filter step, so the filtered list is returned exactly
            // when it was built; otherwise the full list is returned.
            if (items.size() > 0 && HandlerRegistry.getInstance().getSession() != null && (
                    (items.get(0) instanceof Channel &&
                            HandlerRegistry.getInstance().getSession().filterMode == FilterModeConstants.PRIMARY) ||
                                    HandlerRegistry.getInstance().getSession().filterMode == FilterModeConstants.SECONDARY
            ) ) {
                return filteredItems;
            } else {
                // An empty, loaded catalog with placeholder text gets a DummyItem showing that
                // text. The item is added to items itself, so later calls see one item and do not
                // add another.
                if (items.size() == 0 &&
                        placeholderText != null && placeholderText.length() > 0) {
                    items.add(new DummyItem(placeholderText));
                }
                return _items;
            }

        }
    }

    protected String buildRequestUri() {
        String requestUri;
        // Asset catalog URIs ask for their children by inserting /children before any query
        // string. Example: zw:assetcatalogs/42?x=1 becomes zw:assetcatalogs/42/children?x=1, and
        // zw:assetcatalogs/42 becomes zw:assetcatalogs/42/children.
        if (getUri() != null && getUri().startsWith("zw:assetcatalogs")) {
            int p = getUri().indexOf('?');
            requestUri = (p < 0 ? getUri() : getUri().substring(0, p)) + "/children" + (p < 0 ? "" : getUri().substring(p));
        } else {
            requestUri = getUri();
        }
        return requestUri;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPlaceholderText(String text) {
        placeholderText = text;
    }

    public final void setRelatedItems(List relatedItems) {
        this.relatedItems = relatedItems;
    }

    public final List getRelatedItems() {
        return relatedItems;
    }

    public final List<ContentItem2> getExpandedItems() {
        // Loads first so that the copies exist; the result is null if no child was expandable.
        loadItems();
        return expandedItems;
    }

    public final Catalog findTargetedItem() {
        // Returns the first community catalog, in community order, whose uiid matches any related
        // item. relatedItems must be non-null whenever the community has catalogs.
        List<ContentItem2> relatedCatalogs = new ArrayList<>();
        Community c = Session.getInstance().getCommunity();
        if (c != null && c.getCatalogs() != null) {
            for (Catalog ci : (List<Catalog>) c.getCatalogs()) {
                for (Catalog item : (List<Catalog>) relatedItems) {
                    if (item.getUiid().equals(ci.getUiid())) {
                        relatedCatalogs.add(ci);
                        // Stops at the first match so that each community catalog is added at most
                        // once.
                        break;
                    }
                }

            }
        }
        if (relatedCatalogs.size() > 0) {
            return (Catalog) relatedCatalogs.get(0);
        } else
            return null;
    }

    @Override
    protected final void copyFrom(ContentItem2 x) {
        if (x instanceof Catalog) {
            ((Catalog) x).loadItems();
            items = ((Catalog) x).getItems();
            expandedItems = ((Catalog) x).expandedItems != null ? new ArrayList<ContentItem2>(((Catalog) x).expandedItems) : null;
            type = ((Catalog) x).type;
            expandable = ((Catalog) x).expandable;
            uri = ((Catalog) x).uri;
            selected = ((Catalog) x).selected;
            label = ((Catalog) x).label;
            // This runs before uiid is overwritten, so when no displayId was set the catalog keeps
            // displaying its previous id.
            displayId = getDisplayId();
            uiid = x.getUiid();
            super.copyFrom(x);
        }
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the uiid, matching equals, which also compares the
        // uiid.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((getUiid() == null) ? 0 : getUiid().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so a Catalog never equals an ExtendedCatalog with the
        // same uiid.
        if (getClass() != obj.getClass())
            return false;
        Catalog other = (Catalog) obj;
        if (getUiid() == null) {
            if (other.getUiid() != null)
                return false;
        } else if (!getUiid().equals(other.getUiid()))
            return false;
        return true;
    }

    @Override
    public final String resolveToken(String name) {
        if (name != null) {
            if ("CURRENT_SERVICELIST".equals(name)) {
                // Only the first service list handler is used. The result is the active list's
                // uiid if that list is among the channel catalogs. Otherwise the first catalog
                // from the first handler that returns any becomes the active list and its uiid is
                // returned; if no handler returns one, the result is null.
                ServiceListHandler slhp = HandlerRegistry.getInstance().getServiceListHandlers()[0];
                name = slhp.getActiveServiceList();
                ContentReference cr = new ContentReference("zw:channelcatalogs");
                ChannelProvider chp[] = HandlerRegistry.getInstance().getContentHandlers(cr);
                if (name != null) {
                    for (ChannelProvider cp : chp) {
                        List<ContentItem2> cl = cp.getItems(cr);
                        for (ContentItem2 i : cl) {
                            // Each catalog is loaded as it is scanned, before its id is compared.
                            if (i instanceof Catalog)
                                ((Catalog) i).loadItems();
                            if (i.getUiid().equals(name))
                                return name;
                        }
                    }
                }
                for (ChannelProvider cp : chp) {
                    List<ContentItem2> cl = cp.getItems(cr);
                    if (cl.size() > 0) {
                        ((Catalog) cl.get(0)).loadItems(); // force expansion
                        slhp.setActiveServiceList((Catalog) cl.get(0));
                        return cl.get(0).getUiid();
                    }
                }
                return null;
            } else if ("TITLE".equals(name)) {
                return getTitle().toString();
            } else if (name.startsWith("DAY")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date d = new Date((new Date()).getTime());
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                int x = 0;
                try {
                    x = Integer.parseInt(name.substring(3));
                } catch (NumberFormatException nfe) {
                }
                // Calendar.add carries over into the month and year, so adding 1 to the last day
                // of a month gives the first day of the next month.
                c.add(Calendar.DAY_OF_MONTH, x);
                name = sdf.format(c.getTime());
            } else {
                // Unknown tokens resolve to null; a null name is returned as null.
                return null;
            }
        }
        return name;
    }

    @Override
    protected boolean canExpand() {
        return false;
    }

    @Override
    public final boolean handleContentChange(ContentNotification n) {
        // If the change concerns this catalog, the whole catalog is reset so the next loadItems
        // fetches again. Otherwise the change is passed on to each loaded child.
        if (super.handleContentChange(n)) {
            reset();
            return true;

        }
        if (items != null) {
            boolean handled = false;
            // The loop does not stop at the first child that handles the change, so every child
            // sees the notification.
            for (ContentItem2 i : (List<ContentItem2>) items) {
                if (i.handleContentChange(n)) {
                    handled = true;
                }
            }
            return handled;
        } else {
            return false;
        }
    }

    @Override
    public void setLink(String link) {
        // Clears the cached URI so getUri reads the new link.
        uri = null;
        if (link != null && link.startsWith("gc://vod?node=")) {
            link = "zw:assetcatalogs/" + link.substring("gc://vod?node=".length());
        }
        super.setLink(link);
    }

    public final String getDisplayId() {
        // Falls back to the uiid when no display id was set.
        return displayId == null ? getUiid() : displayId;
    }

}
