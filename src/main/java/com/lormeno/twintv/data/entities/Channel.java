package com.lormeno.twintv.data.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lormeno.twintv.data2.api.ServiceType;
import com.lormeno.twintv.data2.model.Contract;
import com.lormeno.twintv.data2.model.Product;

/**
 * A TV or radio channel. As a catalog its items are its programme, fetched from the channel's
 * events reference. The live events of the configuration, and the products selling each of them,
 * are kept apart from the programme.
 */
public class Channel extends Catalog {
    private String playbackUrl;
    private boolean licenseRequired;
    private boolean catchupEnabled;
    private boolean restartEnabled;
    private boolean recordingEnabled;
    private boolean radio;
    private Contract contract;
    private List events = new ArrayList();
    private List products = new ArrayList();
    private Map eventProducts = new HashMap();

    public Channel(String id, String name, String title, String playbackUrl, boolean licenseRequired,
            boolean catchupEnabled, boolean restartEnabled, boolean recordingEnabled, boolean radio,
            String longDescription) {
        super(id, name, title, null);
        setName(name);
        setTitle(title);
        setLongDescription(longDescription);
        this.playbackUrl = playbackUrl;
        this.licenseRequired = licenseRequired;
        this.catchupEnabled = catchupEnabled;
        this.restartEnabled = restartEnabled;
        this.recordingEnabled = recordingEnabled;
        this.radio = radio;
    }

    /**
     * The event and product lists are shared with the base channel.
     */
    public Channel(Channel base) {
        super(base);
        playbackUrl = base.playbackUrl;
        licenseRequired = base.licenseRequired;
        catchupEnabled = base.catchupEnabled;
        restartEnabled = base.restartEnabled;
        recordingEnabled = base.recordingEnabled;
        radio = base.radio;
        contract = base.contract;
        events = base.events;
        products = base.products;
        eventProducts = base.eventProducts;
    }

    /**
     * The programme is asked for under the channel's events, e.g. "zw:channels/12/events".
     */
    @Override
    protected String buildRequestUri() {
        return getUri() == null ? null : getUri() + "/events";
    }

    /**
     * The channel's place in the operator's channel list, from 0; -1 for a channel not in it. It
     * keys the loader of the channel's events. A copy (a promotion's channel) takes its base
     * channel's place, found by the id they share.
     */
    public final int getNumber() {
        List channels = Session.getInstance().getChannels();
        for (int i = 0; i < channels.size(); i++)
            if (((ContentItem2) channels.get(i)).getUiid().equals(getUiid()))
                return i;
        return -1;
    }

    public final String getPlaybackUrl() {
        return playbackUrl;
    }

    public final void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public final boolean needsLicense() {
        return licenseRequired;
    }

    /**
     * Catch-up TV.
     */
    public final boolean isDVRavailable() {
        return catchupEnabled;
    }

    /**
     * Restart (start-over) TV.
     */
    public final boolean isREStartoverAvailable() {
        return restartEnabled;
    }

    public final boolean isRecordable() {
        return recordingEnabled;
    }

    public final boolean isRadio() {
        return radio;
    }

    @Override
    public ServiceType getServiceType(int state) {
        return ServiceType.LIVE;
    }

    public final Contract getContract() {
        return contract;
    }

    public final void setContract(Contract contract) {
        this.contract = contract;
    }

    /**
     * The live events of the configuration.
     */
    public final List getEvents() {
        return events;
    }

    public final void setEvents(List events) {
        this.events = events != null ? events : new ArrayList();
    }

    /**
     * Adds the event unless an equal one is already listed.
     */
    public final void addEvent(Event event) {
        if (!events.contains(event))
            events.add(event);
    }

    /**
     * Products selling the whole channel.
     */
    public final List getProducts() {
        return products;
    }

    public final void setProduct(Product product) {
        if (!products.contains(product))
            products.add(product);
    }

    /**
     * Products selling one live event of the channel; empty when there are none.
     */
    public final List getProducts(Event event) {
        List list = (List) eventProducts.get(event);
        return list != null ? list : new ArrayList();
    }

    public final void addEventProduct(Event event, Product product) {
        List list = (List) eventProducts.get(event);
        if (list == null) {
            list = new ArrayList();
            eventProducts.put(event, list);
        }
        if (!list.contains(product))
            list.add(product);
    }
}
