/*
 * Extends ContentItem2 with a lock flag, a Contract category, an optional list of sub-items, a
 * list of Product attachments and its own title, and reports itself as not playable. Items are
 * built either from raw fields or by copying another ContentItem3. Callers then set sub-items and
 * category and append attachments.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.Product;
import java.util.ArrayList;
import java.util.List;

public class ContentItem3 extends ContentItem2 {
    private boolean locked;
    private Contract category;
    /**
     * Stays null until setSubItems is called, so callers of getSubItems must handle null.
     */
    private List subItems = null;
    private List attachments = new ArrayList();
    private String title;

    public ContentItem3(String id, String title, String name, String url, boolean locked) {
        super(id, name, url, 0);
        this.locked = locked;
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    @Override
    protected final boolean isPlayable() {
        return false;
    }

    /**
     * Shallow copy: subItems and attachments refer to the same list objects as other, so later
     * changes through either object are seen by both.
     */
    public ContentItem3(ContentItem3 other) {
        super(other);
        this.subItems = other.subItems;
        this.locked = other.locked;
        this.category = other.category;
        this.attachments = other.attachments;
        this.title = other.title;
    }

    public final void setSubItems(List subItems) {
        this.subItems = subItems;
    }

    public final List getSubItems() {
        return this.subItems;
    }

    public final void setCategory(Contract category) {
        this.category = category;
    }

    public final Contract getCategory() {
        return this.category;
    }

    public final void addAttachment(Product attachment) {
        this.attachments.add(attachment);
    }

    /**
     * Returns the live list, so changes to it alter this item's attachments.
     */
    public final List getAttachments() {
        return this.attachments;
    }
}
