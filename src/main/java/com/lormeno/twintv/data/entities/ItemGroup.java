/*
 * Holds a fixed group of items with an id, title, description, image URL and child list, all set
 * once in the constructor. It has no URI and no label, and getTitle and getHeadline return the
 * same title. copyFrom does nothing, so copying content from another item leaves a group
 * unchanged.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.List;

public final class ItemGroup extends ContentItem2 implements Serializable {
    private String description;
    private String id;
    private String imageUrl;
    private List children;
    private String title;

    @Override
    public final String getUiid() {
        return id;
    }

    @Override
    public final String getUri() {
        return null;
    }

    @Override
    public final CharSequence getTitle() {
        return title;
    }

    public final String getHeadline() {
        return title;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final List getChildren() {
        return children;
    }

    @Override
    protected final void copyFrom(ContentItem2 x) {
    }

    public ItemGroup(String id, String description, String imageUrl, String title, List children) {
        this.id = id;
        this.description = description;
        this.imageUrl = imageUrl;
        this.title = title;
        this.children = children;
    }
}
