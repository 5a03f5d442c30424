package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A licensable feature, listed among a product's items: enabled only by the feature licence
 * file, and licensed through the product that lists it.
 */
public class Bundle2 extends ContentItem2 {
    private final Feature feature;
    private String condition;
    private boolean enabled;
    private Product product;

    public Bundle2(String id, Feature feature) {
        super(id, null);
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }

    /**
     * Takes over the configured id, product, condition and state of a parsed bundle.
     */
    public void copyFrom(Bundle2 other) {
        super.copyFrom(other);
        product = other.product;
        condition = other.condition;
        enabled = other.enabled;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * The bundles the licence checks walk for this one: only itself.
     */
    public List getItems() {
        return Collections.singletonList(this);
    }

    /**
     * The products that license this bundle; empty while no product lists it.
     */
    public List getProducts() {
        List products = new ArrayList(1);
        if (product != null) {
            products.add(product);
        }
        return products;
    }
}
