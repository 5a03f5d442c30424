package com.lormeno.twintv.data2.model;

import java.util.List;

/**
 * The logged-in household: its credentials, the token that lets a later start log in without
 * them, its master PIN and its communities.
 */
public class Household {
    private final String id;
    private final String name;
    private final String userName;
    private final String password;
    private String pinCode;
    private final boolean geoBlockingDisabled;
    private final String token;
    private final int tokenExpiry;
    private List communities;
    /** Set while the PIN differs from what the back end holds; updateHousehold sends it then. */
    private boolean changed;

    /**
     * @param tokenExpiry when the token stops being valid, in seconds since the epoch
     */
    public Household(String id, String name, String userName, String password, String pinCode,
            boolean geoBlockingDisabled, String token, int tokenExpiry) {
        this.id = id;
        this.name = name;
        this.userName = userName;
        this.password = password;
        this.pinCode = pinCode;
        this.geoBlockingDisabled = geoBlockingDisabled;
        this.token = token;
        this.tokenExpiry = tokenExpiry;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPinCode() {
        return pinCode;
    }

    /**
     * Marks the household changed, so updateHousehold sends the new PIN.
     */
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
        this.changed = true;
    }

    public boolean isGeoBlockingDisabled() {
        return geoBlockingDisabled;
    }

    public String getToken() {
        return token;
    }

    public int getTokenExpiry() {
        return tokenExpiry;
    }

    public List getCommunities() {
        return communities;
    }

    public void setCommunities(List communities) {
        this.communities = communities;
    }

    public boolean isChanged() {
        return changed;
    }

    public void clearChanged() {
        changed = false;
    }
}
