package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Provider;

/**
 * A provider of the operator configuration; items it lists without a contract take its main
 * contract.
 */
public final class AppProvider extends Provider {
    public AppProvider(String id, String name) {
        super(id, name);
    }
}
