// Stand-in for Google Analytics (not served here): keeps the log level it is set to.
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    private int logLevel;

    public void setLogLevel(int level) { logLevel = level; }
}
