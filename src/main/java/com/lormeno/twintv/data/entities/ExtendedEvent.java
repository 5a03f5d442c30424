/*
 * Wraps a copy of an existing event with its own label, subtitle, image and image URL, which the
 * overridden getters return in place of the base event's values. It always reports itself as
 * playable, detailed and a promotion.
 */
package com.lormeno.twintv.data.entities;

public final class ExtendedEvent extends Event {
    String label;
    Image image;
    String imageUrl;
    String subtitle;

    public ExtendedEvent(String label, String subtitle, String imageUrl, Image image, Event base) {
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
    public final boolean isDetailed() {
        return true;
    }

    @Override
    public final boolean isPromotion() {
        return true;
    }
}
