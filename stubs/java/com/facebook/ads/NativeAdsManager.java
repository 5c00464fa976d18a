// Stand-in for Facebook Audience Network (not served here): loadAds fills the requested number of
// plain ads on the main looper when the device is online, else reports a network error.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();
        void onAdError(AdError error);
    }

    private static int count = 0;
    private final Context context;
    private final String placementId;
    private final int numAds;
    private final LinkedList<NativeAd> ads = new LinkedList<>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAds) {
        this.context = context;
        // The placement ID is stored but never read, because ads are made up locally, whereas the
        // real manager requests them for that placement.
        this.placementId = placementId;
        this.numAds = numAds;
    }

    public void setListener(Listener listener) { this.listener = listener; }

    public NativeAd nextNativeAd() { return ads.poll(); }

    public void loadAds() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                for (int i = 0; i < numAds; i++) {
                    int n = ++count;
                    ads.add(new NativeAd("Ad " + n, "Ad body " + n, "Install"));
                }
            }
            if (listener == null) return;
            if (online) listener.onAdsLoaded();
            else listener.onAdError(AdError.NETWORK_ERROR);
        });
    }
}
