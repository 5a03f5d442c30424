package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * The placeholder a catalog shows instead of items when it has none; its title is the text.
 */
public class DummyItem extends ContentItem2 {
    public DummyItem(String text) {
        super(null, text);
    }
}
