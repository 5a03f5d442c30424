package com.lormeno.twintv.data.entities;

/**
 * A node of the VOD guide: a catalog with its position among its siblings, the location of its
 * assets and whether it is interactive.
 */
public final class AssetCatalog extends Catalog {
    private int index;
    private String assetLocation;
    private boolean interactive;

    public AssetCatalog(String id, String title) {
        super(id, title, null);
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setAssetLocation(String assetLocation) {
        this.assetLocation = assetLocation;
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }
}
