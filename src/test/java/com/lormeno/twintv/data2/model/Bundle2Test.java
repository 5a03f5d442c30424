/*
 * Checks Bundle2's copyFrom and its product list. A predefined bundle takes over the parsed
 * bundle's id and product. A bundle with no product lists no products, but lists itself as its
 * only item.
 */
package com.lormeno.twintv.data2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A feature is licensed through the product that lists the parsed bundle. */
public class Bundle2Test {

    @Test
    public void predefinedBundleTakesOverParsedProductAndId() {
        Bundle2 predefined = new Bundle2("fNPVR", Feature.fNPVR);
        Bundle2 parsed = new Bundle2("feature-npvr", Feature.fNPVR);
        Product product = new Product("npvr", "npvr", "Recorder", ProductKind.subscription);
        parsed.setProduct(product);

        predefined.copyFrom(parsed);

        // The predefined id fNPVR is replaced by the parsed id.
        assertEquals("feature-npvr", predefined.getId());
        assertSame(product, predefined.getProduct());
        assertEquals(1, predefined.getProducts().size());
        // Taking over the product does not enable the bundle.
        assertFalse(predefined.isEnabled());
    }

    @Test
    public void bundleWithoutProductHasNoProducts() {
        Bundle2 bundle = new Bundle2("fSearch", Feature.fSearch);
        assertTrue(bundle.getProducts().isEmpty());
        assertSame(bundle, bundle.getItems().get(0));
    }
}
