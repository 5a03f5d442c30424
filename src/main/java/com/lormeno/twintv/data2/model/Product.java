package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Catalog;

/**
 * Something that can be bought: a catalog of the assets, channels and features it licenses.
 */
public class Product extends Catalog {
    private ProductKind kind;

    public Product(String id, String name, String title, String description, ProductKind kind) {
        super(id, name, title, null);
        setDescription(description);
        this.kind = kind;
    }

    public Product(String id, String name, String description, ProductKind kind) {
        this(id, name, name, description, kind);
    }

    /**
     * A product known only by its reference; lazyLoad of a content handler fills in the rest.
     */
    public Product(ContentReference reference) {
        super(reference);
    }

    public ProductKind getKind() {
        return kind;
    }

    public void update(String name, String description, ProductKind kind) {
        setTitle(name);
        setDescription(description);
        this.kind = kind;
    }
}
