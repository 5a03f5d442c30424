/*
 * Wraps an existing Asset with its own title, description, image URL and image metadata. The
 * overriding getters return these fields instead of the inherited values. The rest of the state
 * comes from passing the given asset to the superclass constructor.
 */
package com.lormeno.twintv.data.entities;

public final class AssetDetail extends Asset {

    String title;
    String description;
    String imageUrl;
    Image metadata;

    public AssetDetail(String title, String description, String imageUrl, Image metadata, Asset asset) {
        super(asset);
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.metadata = metadata;

    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public final Image getMetadata() {
        return this.metadata;
    }

    /**
     * Fixed to true, as are isDetailed and isPromotion; none of the three consult the wrapped
     * asset's own answer.
     */
    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isDetailed() {
        return true;
    }

    @Override
    public final boolean isPromotion() {
        return true;
    }
}
