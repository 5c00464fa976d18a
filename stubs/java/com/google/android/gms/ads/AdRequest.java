// Stand-in for the AdMob SDK (not served here): an ad request, plus the fill rule the stand-in
// loaders share (an ad is served only while the device has an active network).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final List<String> testDevices;

    private AdRequest(Builder builder) { testDevices = builder.testDevices; }

    static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();
        public Builder addTestDevice(String id) { testDevices.add(id); return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
