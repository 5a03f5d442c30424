/*
 * Wraps a copy of an existing catalog with its own label, subtitle, image and image URL, and
 * always reports itself as playable and a promotion. The base catalog's lists are copied by the
 * Catalog copy constructor.
 */
package com.lormeno.twintv.data.entities;

public final class ExtendedCatalog extends Catalog {
    String label2;
    Image image;
    String imageUrl;
    String subtitle;

    public ExtendedCatalog(String label, String subtitle, String imageUrl, Image image, Catalog base) {
        super(base);
        label2 = label;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.image = image;
    }

    @Override
    public final String getLabel() {
        return label2;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    public final String getImageUrl() {
        return imageUrl;
    }

    @Override
    public final Image getImage() {
        return image;
    }

    @Override
    public final boolean isPlayable() {
        return true;
    }

    @Override
    public final boolean isPromotion() {
        return true;
    }
}
