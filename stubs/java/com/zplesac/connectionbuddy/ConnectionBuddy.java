// Stand-in for the ConnectionBuddy library (not served here): keeps its configuration.
package com.zplesac.connectionbuddy;

public class ConnectionBuddy {
    private static ConnectionBuddy instance;
    private ConnectionBuddyConfiguration configuration;

    public static synchronized ConnectionBuddy getInstance() {
        if (instance == null) instance = new ConnectionBuddy();
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) { this.configuration = configuration; }

    public ConnectionBuddyConfiguration getConfiguration() { return configuration; }
}
