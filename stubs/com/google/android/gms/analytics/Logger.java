// Stand-in for Google Play services analytics (com.google.android.gms.analytics, 7.x), written
// from the callers in this tree (GoogleLoggingHandler).
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }
}
