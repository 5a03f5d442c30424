// Stand-in for Google Play services analytics (com.google.android.gms.analytics, 7.x), written
// from the callers in this tree (GoogleLoggingHandler). Hits are recorded nowhere: there is no
// analytics server to send them to.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setLanguage(String language) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
