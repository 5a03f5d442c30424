package com.lormeno.twintv.data.entities;

import java.util.List;
import java.util.Map;

import com.lormeno.twintv.data2.model.Contract;

/**
 * A content provider of the operator with its main contract and its other contracts by key.
 */
public class Provider {
    private final String id;
    private final String name;
    private Contract mainContract;
    private Map contracts;

    public Provider(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String getId() {
        return id;
    }

    public final Contract getMainContract() {
        return mainContract;
    }

    public final void setMainContract(Contract mainContract) {
        this.mainContract = mainContract;
    }

    public final Map getContracts() {
        return contracts;
    }

    public final void setContracts(Map contracts) {
        this.contracts = contracts;
    }

    /**
     * Guests may use the provider when its main contract is missing, allows every community (an
     * empty allowed list) or allows an anonymous community.
     */
    public final boolean isGuestAllowed() {
        if (mainContract == null || mainContract.getAllowedCommunities() == null
                || mainContract.getAllowedCommunities().isEmpty())
            return true;
        List allowed = mainContract.getAllowedCommunities();
        for (int i = 0; i < allowed.size(); i++) {
            if (((Community) allowed.get(i)).isGuest())
                return true;
        }
        return false;
    }
}
