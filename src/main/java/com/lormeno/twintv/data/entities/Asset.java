package com.lormeno.twintv.data.entities;

import java.util.ArrayList;
import java.util.List;

import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.Product;

/**
 * A video-on-demand asset. Two assets with the same id are equal, so an asset built from an id
 * alone finds the cache entries of the full one.
 */
public class Asset extends ContentItem2 {
    private boolean licenseRequired;
    private Contract contract;
    private String provider;
    private String externalId;
    private String playbackUrl;
    private final List products = new ArrayList();

    public Asset(String id) {
        super(id, null);
    }

    public Asset(String id, String title) {
        super(id, title);
    }

    /**
     * The products are the configured products with these ids; ids the configuration does not
     * know are left out.
     */
    public Asset(String id, String title, String[] productIds, boolean licenseRequired) {
        super(id, title);
        this.licenseRequired = licenseRequired;
        addProducts(productIds);
    }

    /**
     * The product list is copied, the products themselves are shared.
     */
    public Asset(Asset src) {
        super(src);
        licenseRequired = src.licenseRequired;
        contract = src.contract;
        provider = src.provider;
        externalId = src.externalId;
        playbackUrl = src.playbackUrl;
        products.addAll(src.products);
    }

    /**
     * Takes the catalog details and the stream address; the credits, duration and production info
     * are not kept here.
     */
    public final void setDetails(String genre, String actors, String directors, String description, int duration,
            String productionInfo, String url, int ageRating, String[] productIds, String provider, String externalId) {
        setGenre(genre);
        // The guide's item file brings no description (GuideCompilerHandler.lazyLoad passes
        // null): the one the item was found with stays.
        if (description != null)
            setLongDescription(description);
        setAgeRating(ageRating);
        addProducts(productIds);
        this.provider = provider;
        this.externalId = externalId;
        this.playbackUrl = url;
    }

    public final String getPlaybackUrl() {
        return playbackUrl;
    }

    private void addProducts(String[] productIds) {
        Session session = Session.getInstance();
        if (productIds == null || session == null || session.getConfig() == null)
            return;
        for (int i = 0; i < productIds.length; i++) {
            Product product = session.getConfig().getProduct(productIds[i]);
            if (product != null && !products.contains(product))
                products.add(product);
        }
    }

    public final boolean isLicenseRequired() {
        return licenseRequired;
    }

    public final Contract getContract() {
        return contract;
    }

    public final void setContract(Contract contract) {
        this.contract = contract;
    }

    public final String getProvider() {
        return provider;
    }

    public final String getExternalId() {
        return externalId;
    }

    /**
     * Products offering this asset, each once.
     */
    public final List getProducts() {
        return products;
    }

    public final void setProduct(Product product) {
        if (!products.contains(product))
            products.add(product);
    }
}
