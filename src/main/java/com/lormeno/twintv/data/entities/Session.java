package com.lormeno.twintv.data.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.AppProvider;
import com.lormeno.twintv.data2.model.AssetProvider;
import com.lormeno.twintv.data2.model.Bundle2;
import com.lormeno.twintv.data2.model.ChannelProvider;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Household;

/**
 * The operator as the configuration loader built it: its channels, catalogs, communities, content
 * providers and feature bundles, plus the application configuration. The session built last is
 * the one getInstance returns.
 */
public class Session {
    private static Session instance;

    private Application config;
    private String operatorName;
    private List channels = new ArrayList();
    private List catalogs = new ArrayList();
    private List communities = new ArrayList();
    private List features = new ArrayList();
    private final List providers = new ArrayList();
    private final Map assetProviders = new HashMap();

    /**
     * Starts with one disabled bundle per Feature; the loader copies the parsed features and the
     * licence state onto them.
     */
    public Session() {
        Feature[] all = Feature.values();
        for (int i = 0; i < all.length; i++) {
            features.add(new Bundle2(all[i].name(), all[i]));
        }
        instance = this;
    }

    public static Session getInstance() {
        return instance;
    }

    public final Application getConfig() {
        return config;
    }

    public final void setConfig(Application config) {
        this.config = config;
    }

    public final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public final List getChannels() {
        return channels;
    }

    public final void setChannels(List channels) {
        this.channels = channels;
    }

    public final List getCatalogs() {
        return catalogs;
    }

    public final void setCatalogs(List catalogs) {
        this.catalogs = catalogs;
    }

    public final List getCommunities() {
        return communities;
    }

    public final void setCommunities(List communities) {
        this.communities = communities;
    }

    public final List getFeatures() {
        return features;
    }

    public final void setFeatures(List features) {
        this.features = features;
    }

    public final void addAssetProvider(AssetProvider provider) {
        providers.add(provider);
        assetProviders.put(provider.getId(), provider);
    }

    public final void addAppProvider(AppProvider provider) {
        providers.add(provider);
    }

    public final void addChannelProvider(ChannelProvider provider) {
        providers.add(provider);
    }

    /**
     * Asset, app and channel providers, in the order they were parsed.
     */
    public final List getProviders() {
        return providers;
    }

    /**
     * Asset providers by id; with duplicate ids the last one parsed wins.
     */
    public final Map getAssetProviders() {
        return assetProviders;
    }

    /**
     * The first community of the logged-in household, or null when nobody is logged in or the
     * household has none. Its id is the region the guide is built for.
     */
    public final Community getCommunity() {
        Household household = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold();
        if (household == null || household.getCommunities() == null || household.getCommunities().isEmpty())
            return null;
        return (Community) household.getCommunities().get(0);
    }
}
