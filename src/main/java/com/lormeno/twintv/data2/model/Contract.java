package com.lormeno.twintv.data2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where content of a provider may be watched: the communities it is allowed in and those it is
 * excluded from. Either list is empty when the configuration names none.
 */
public class Contract implements Serializable {
    private final String id;
    private final String name;
    private List allowedCommunities = new ArrayList();
    private List excludedCommunities = new ArrayList();

    public Contract(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id the providers' contract maps and the content's licence fields use.
     */
    public String getKey() {
        return id;
    }

    public List getAllowedCommunities() {
        return allowedCommunities;
    }

    public void setAllowedCommunities(List communities) {
        allowedCommunities = communities != null ? communities : new ArrayList();
    }

    public List getExcludedCommunities() {
        return excludedCommunities;
    }

    public void setExcludedCommunities(List communities) {
        excludedCommunities = communities != null ? communities : new ArrayList();
    }
}
