package com.lormeno.twintv.data2.providers;

import com.lormeno.twintv.data2.model.Household;

/**
 * A household handler (setting HouseholdInterface): logs the household in and out and keeps it.
 */
public interface AccountProvider {

    Household getHousehold();

    /**
     * Logs in with what the last login stored; null when nothing usable is stored.
     */
    Household login();

    Household login(String userName, String password);

    Household login(String pairingCode);

    void logout();

    /**
     * Forgets the stored login, so the next start asks for one.
     */
    void resetAccount();

    /**
     * Sends the household's changes to the back end.
     */
    void updateHousehold(Household household);

    /**
     * @param feature a SupportedFeatures constant
     */
    boolean isSupported(int feature);
}
