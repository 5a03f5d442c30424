package com.lormeno.twintv.data.entities;

/**
 * A promotion tile that points at no other item.
 */
public final class Promotion extends ContentItem2 {
    public Promotion(String id, String name, String title) {
        super(id, name);
        setTitle(title);
    }

    @Override
    public final boolean isPromotion() {
        return true;
    }
}
