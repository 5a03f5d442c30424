package com.lormeno.twintv.data2.interfaces;

/**
 * Keeps the searches made (setting RecentSearchMgmtInterface).
 */
public interface RecentSearchHandler {

    void addRecentSearch(String query);
}
