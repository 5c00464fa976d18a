// Stand-in for the ConnectionBuddy library (not served here): its configuration (the context).
package com.zplesac.connectionbuddy;

import android.content.Context;

public class ConnectionBuddyConfiguration {
    private final Context context;

    private ConnectionBuddyConfiguration(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }
        public ConnectionBuddyConfiguration build() { return new ConnectionBuddyConfiguration(context); }
    }
}
