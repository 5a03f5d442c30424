package com.lormeno.twintv.data.entities;

import java.util.List;

/**
 * The loose assets of a VOD catalog gathered as one group. It has no title or image of its own.
 */
public final class AssetGroup extends ContentItem2 {
    private final List children;

    public AssetGroup(List children) {
        this.children = children;
    }

    public final List getChildren() {
        return children;
    }

    @Override
    public final String getTitle() {
        return super.getTitle() != null ? super.getTitle().toString() : null;
    }
}
