/*
 * Wraps a copy of an existing channel with its own label, subtitle, image and image URL, which the
 * overridden getters return in place of the base channel's values. It always reports itself as
 * playable and a promotion.
 */
package com.lormeno.twintv.data.entities;

public final class ExtendedChannel extends Channel {
    String imageUrl;
    String label;
    String subtitle;
    Image image;

    public ExtendedChannel(String label, String subtitle, String imageUrl, Image image, Channel base) {
        super(base);
        this.label = label;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.image = image;
    }

    @Override
    public final String getLabel() {
        return label;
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
