package com.lormeno.twintv.data.entities;

import java.io.Serializable;

/**
 * An image file under a base path. The density and focal point the callers pass are not used to
 * build the address.
 */
public final class Image implements Serializable {
    public final String url;
    private final String name;

    /**
     * A null path means the name is already a full address. Example: path "http://h/1.2" and name
     * "logo.png" give "http://h/1.2/logo.png"; a path ending in '/' gets no second one.
     */
    public Image(String path, String name, String density, int focalX, int focalY) {
        this.name = name;
        if (path == null)
            url = name;
        else
            url = path.endsWith("/") ? path + name : path + "/" + name;
    }

    public final String getUrl() {
        return url;
    }

    public final String getName() {
        return name;
    }
}
