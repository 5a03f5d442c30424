package com.lormeno.twintv.data.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.LoginMode;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.model.Product;

/**
 * The application configuration of the operator, as the configuration loader sets it: UI texts,
 * languages, login mode, start screen and catalogs, screens, polling intervals, back-end switches,
 * system messages and products.
 */
public class Application {
    private String appName;
    private String licenseFileName;
    private boolean guestLoginEnabled;
    private List anonymousCommunities;
    private String[] screenLanguageTexts;
    private String language;
    private String defaultLanguage;
    private List languages = new ArrayList();
    private LoginMode loginMode;
    private MenuGroup startScreen;
    private Catalog startCatalog;
    private Catalog channelRoot;
    private Catalog appRoot;
    private MenuGroup searchResultsScreen;
    private Action searchResultsAction;
    private Catalog vodCatalog;
    private Catalog filterPopupCatalog;
    private List menuGroups = new ArrayList();
    private List categories = new ArrayList();
    private int eventBlockingPollingInterval;
    private int messagePollingInterval;
    private int actionMenuTimeout;
    private boolean channelTitlesVisible;
    private boolean eventTitlesCapitalized;
    private boolean transactionLoggingEnabled;
    private boolean geoBlockingEnabled;
    private boolean bookmarksEnabled;
    private boolean playbackSessionsEnabled;
    private boolean logEventsEnabled;
    private final List systemMessages = new ArrayList();
    private final List products = new ArrayList();

    /**
     * The configured text of the current session's configuration, or the key's own name when the
     * configuration has no text for it.
     */
    public static String getString(TextKey key) {
        Session session = Session.getInstance();
        String[] texts = session != null && session.getConfig() != null ? session.getConfig().screenLanguageTexts : null;
        String text = texts != null && key.ordinal() < texts.length ? texts[key.ordinal()] : null;
        return text != null ? text : key.name();
    }

    /**
     * The display name of a language code through its settingsLanguage key: "nl" and "nld" both
     * read settingsLanguageNld. A code without such a key is returned as it is.
     */
    public static String getLanguageString(String language) {
        String code = language;
        try {
            code = new Locale(language).getISO3Language();
        } catch (MissingResourceException e) {
        }
        if (code.length() == 0)
            return language;
        try {
            return getString(TextKey.valueOf("settingsLanguage" + code.substring(0, 1).toUpperCase(Locale.US)
                    + code.substring(1).toLowerCase(Locale.US)));
        } catch (IllegalArgumentException e) {
            return language;
        }
    }

    /**
     * The title of the first configured category whose external ids hold the genre, or the genre
     * itself when none does.
     */
    public static String getGenreString(String genre) {
        Session session = Session.getInstance();
        if (genre != null && session != null && session.getConfig() != null) {
            List categories = session.getConfig().categories;
            for (int i = 0; i < categories.size(); i++) {
                ItemGroup category = (ItemGroup) categories.get(i);
                if (category.getChildren() != null && category.getChildren().contains(genre))
                    return category.getHeadline();
            }
        }
        return genre;
    }

    /**
     * With several supported languages the language is the user's stored choice (the "language"
     * setting), or none until the user chooses one at startup. Otherwise keeps the current
     * language when the configuration supports it, otherwise takes the configured default when
     * supported, otherwise the first supported language. With no supported languages the current
     * one stays.
     */
    public final void load() {
        if (languages.size() > 1) {
            final String stored = Preferences.getString("language", null);
            language = languages.contains(stored) ? stored : null;
            return;
        }
        if (languages.isEmpty() || languages.contains(language))
            return;
        language = defaultLanguage != null && languages.contains(defaultLanguage) ? defaultLanguage : (String) languages.get(0);
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getLicenseFileName() {
        return licenseFileName;
    }

    public final void setLicenseFileName(String licenseFileName) {
        this.licenseFileName = licenseFileName;
    }

    public final boolean isGuestLoginEnabled() {
        return guestLoginEnabled;
    }

    public final void setGuestLoginEnabled(boolean guestLoginEnabled) {
        this.guestLoginEnabled = guestLoginEnabled;
    }

    public final List getAnonymousCommunities() {
        return anonymousCommunities;
    }

    public final void setAnonymousCommunities(List anonymousCommunities) {
        this.anonymousCommunities = anonymousCommunities;
    }

    /**
     * One text per TextKey, indexed by ordinal.
     */
    public final void setScreenLanguageTexts(String[] screenLanguageTexts) {
        this.screenLanguageTexts = screenLanguageTexts;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public final List getLanguages() {
        return languages;
    }

    public final void setLanguages(List languages) {
        this.languages = languages;
    }

    public final LoginMode getLoginMode() {
        return loginMode;
    }

    /**
     * Takes the LoginMode of that exact name; any other text leaves no login mode.
     */
    public final void setAuthenticateMode(String authenticateMode) {
        LoginMode[] modes = LoginMode.values();
        loginMode = null;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].name().equals(authenticateMode))
                loginMode = modes[i];
        }
    }

    public final MenuGroup getStartScreen() {
        return startScreen;
    }

    public final void setStartScreen(MenuGroup startScreen) {
        this.startScreen = startScreen;
    }

    public final Catalog getStartCatalog() {
        return startCatalog;
    }

    public final void setStartCatalog(Catalog startCatalog) {
        this.startCatalog = startCatalog;
    }

    /**
     * The operator's channel lists.
     */
    public final Catalog getChannelRoot() {
        return channelRoot;
    }

    public final void setChannelRoot(Catalog channelRoot) {
        this.channelRoot = channelRoot;
    }

    /**
     * The app store catalog.
     */
    public final Catalog getAppRoot() {
        return appRoot;
    }

    public final void setAppRoot(Catalog appRoot) {
        this.appRoot = appRoot;
    }

    /**
     * The screen search results open on when no search action is configured.
     */
    public final MenuGroup getSearchResultsScreen() {
        return searchResultsScreen;
    }

    public final void setSearchResultsScreen(MenuGroup searchResultsScreen) {
        this.searchResultsScreen = searchResultsScreen;
    }

    /**
     * The action that shows search results, with the catalog of search queries as its content.
     */
    public final Action getSearchResultsAction() {
        return searchResultsAction;
    }

    public final void setSearchResultsAction(Action searchResultsAction) {
        this.searchResultsAction = searchResultsAction;
    }

    public final void setVodCatalog(Catalog vodCatalog) {
        this.vodCatalog = vodCatalog;
    }

    /**
     * The catalog of the content filter popup: its child catalogs are the genre categories.
     */
    public final Catalog getFilterPopupCatalog() {
        return filterPopupCatalog;
    }

    public final void setFilterPopupCatalog(Catalog filterPopupCatalog) {
        this.filterPopupCatalog = filterPopupCatalog;
    }

    /**
     * The screens, in the order they were parsed.
     */
    public final List getMenuGroups() {
        return menuGroups;
    }

    public final void setMenuGroups(List menuGroups) {
        this.menuGroups = menuGroups;
    }

    /**
     * The genre categories, as ItemGroups whose children are external genre ids.
     */
    public final void setCategories(List categories) {
        this.categories = categories;
    }

    public final int getEventBlockingPollingInterval() {
        return eventBlockingPollingInterval;
    }

    public final void setEventBlockingPollingInterval(int eventBlockingPollingInterval) {
        this.eventBlockingPollingInterval = eventBlockingPollingInterval;
    }

    public final int getMessagePollingInterval() {
        return messagePollingInterval;
    }

    public final void setMessagePollingInterval(int messagePollingInterval) {
        this.messagePollingInterval = messagePollingInterval;
    }

    public final void setActionMenuTimeout(int actionMenuTimeout) {
        this.actionMenuTimeout = actionMenuTimeout;
    }

    public final void setChannelTitlesVisible(boolean channelTitlesVisible) {
        this.channelTitlesVisible = channelTitlesVisible;
    }

    public final void setEventTitlesCapitalized(boolean eventTitlesCapitalized) {
        this.eventTitlesCapitalized = eventTitlesCapitalized;
    }

    public final boolean isTransactionLoggingEnabled() {
        return transactionLoggingEnabled;
    }

    public final void setTransactionLoggingEnabled(boolean transactionLoggingEnabled) {
        this.transactionLoggingEnabled = transactionLoggingEnabled;
    }

    public final boolean isGeoBlockingEnabled() {
        return geoBlockingEnabled;
    }

    public final void setGeoBlockingEnabled(boolean geoBlockingEnabled) {
        this.geoBlockingEnabled = geoBlockingEnabled;
    }

    public final boolean isBookmarksEnabled() {
        return bookmarksEnabled;
    }

    public final void setBookmarksEnabled(boolean bookmarksEnabled) {
        this.bookmarksEnabled = bookmarksEnabled;
    }

    public final boolean isPlaybackSessionsEnabled() {
        return playbackSessionsEnabled;
    }

    public final void setPlaybackSessionsEnabled(boolean playbackSessionsEnabled) {
        this.playbackSessionsEnabled = playbackSessionsEnabled;
    }

    public final boolean isLogEventsEnabled() {
        return logEventsEnabled;
    }

    public final void setLogEventsEnabled(boolean logEventsEnabled) {
        this.logEventsEnabled = logEventsEnabled;
    }

    public final void addSystemMessage(Payload message) {
        systemMessages.add(message);
    }

    /**
     * The system message listing this error code among its external ids, or null.
     */
    public final Payload getError(String code) {
        for (int i = 0; i < systemMessages.size(); i++) {
            Payload message = (Payload) systemMessages.get(i);
            if (message.getExternalIds().contains(code))
                return message;
        }
        return null;
    }

    public final void addProduct(Product product) {
        products.add(product);
    }

    /**
     * The configured product with this id, or null.
     */
    public final Product getProduct(String id) {
        for (int i = 0; i < products.size(); i++) {
            Product product = (Product) products.get(i);
            if (id.equals(product.getId()))
                return product;
        }
        return null;
    }
}
