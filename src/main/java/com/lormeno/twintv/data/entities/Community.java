package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A subscriber community of the operator. Its id is the code the back end knows it by. An
 * anonymous (guest) community carries the credentials a guest logs in with.
 */
public final class Community implements Serializable {
    private final String id;
    private final String name;
    private final String language;
    private final String phoneSupport;
    private boolean guest;
    private String username;
    private String password;
    private List catalogs;

    public Community(String id, String name, String language, String phoneSupport) {
        this.id = id;
        this.name = name;
        this.language = language;
        this.phoneSupport = phoneSupport;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setAnonymousCredentials(boolean guest, String username, String password) {
        this.guest = guest;
        this.username = username;
        this.password = password;
    }

    public final boolean isGuest() {
        return guest;
    }

    /**
     * Whether the community is in use. Neither the configuration nor the household data marks a
     * community inactive, so every known community, a guest one too, is active; what its members
     * may play the licensing check decides.
     */
    public final boolean isActive() {
        return true;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    /**
     * The channel lists and other catalogs of this community.
     */
    public final List getCatalogs() {
        return catalogs;
    }

    public final void setCatalogs(List catalogs) {
        this.catalogs = catalogs;
    }
}
