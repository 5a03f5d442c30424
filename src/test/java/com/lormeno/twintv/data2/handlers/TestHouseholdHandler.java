package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.providers.AccountProvider;

/** Test double: a logged-in household with a known PIN, named as the household handler by install(). */
public class TestHouseholdHandler implements AccountProvider {
    private static TestHouseholdHandler instance;
    private final Household household;

    private TestHouseholdHandler(String pinCode) {
        household = new Household("h1", "Home", "user", "secret", pinCode, false, null, 0);
    }

    public static TestHouseholdHandler getInstance() {
        return instance;
    }

    /** Names this handler (and the no-op analytics logger) in the settings and drops the cached registry. */
    public static void install(String pinCode) {
        instance = new TestHouseholdHandler(pinCode);
        Preferences.putString("HouseholdInterface", "TestHouseholdHandler");
        Preferences.putString("LoggingInterface", "GoogleLoggingHandler");
        HandlerRegistry.instance = null;
    }

    /** Drops the registry built with this handler, so later tests build theirs from their own settings. */
    public static void uninstall() {
        instance = null;
        HandlerRegistry.instance = null;
    }

    public Household getHousehold() { return household; }
    public Household login() { return household; }
    public Household login(String userName, String password) { return household; }
    public Household login(String pairingCode) { return household; }
    public void logout() { }
    public void resetAccount() { }
    public void updateHousehold(Household household) { }
    public boolean isSupported(int feature) { return false; }
}
