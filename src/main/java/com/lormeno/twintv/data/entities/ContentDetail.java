/*
 * Decorates a ContentItem3 with display fields (title, description, image URL and image metadata),
 * which the overriding getters return in place of the base values. Availability, detail and
 * promotion are each fixed to true.
 */
package com.lormeno.twintv.data.entities;

public final class ContentDetail extends ContentItem3 {

    String title;
    String description;
    String imageUrl;
    Image metadata;

    public ContentDetail(String title, String description, String imageUrl,
                         Image metadata, ContentItem3 contentItem3) {
        // ContentItem3's copy constructor is reused here, so this detail shares the source item's
        // sub-item and attachment lists; adding an attachment through either object shows up in
        // both.
        super(contentItem3);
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
