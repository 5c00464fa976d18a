// Stand-in for Google Play services (not served here): keeps its APIs and connected state.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> apis;
    private boolean connected = false;

    private GoogleApiClient(List<Api> apis) { this.apis = apis; }

    /**
     * Connected at once, unlike the real client, which connects asynchronously.
     */
    public void connect() { connected = true; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {}
        public Builder addApi(Api api) { apis.add(api); return this; }
        public GoogleApiClient build() { return new GoogleApiClient(apis); }
    }
}
