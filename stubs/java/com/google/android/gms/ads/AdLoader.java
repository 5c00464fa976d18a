// Stand-in for the AdMob SDK (not served here): native ad loader. Each load fills on the main
// looper with a plain ad, alternating app-install and content ads, or reports a network error
// when the device is offline.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private static int count = 0;
    private final Builder builder;

    private AdLoader(Builder builder) { this.builder = builder; }

    /**
     * Ignores the request and builds a fixed ad locally, whereas the AdMob SDK fetches each ad
     * from its servers.
     */
    public void loadAd(AdRequest request) {
        final boolean online = AdRequest.isOnline(builder.context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!online) {
                builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                return;
            }
            int n = ++count;
            if (n % 2 == 1)
                builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Ad " + n, "Ad body " + n, "Install"));
            else
                builder.contentListener.onContentAdLoaded(new NativeContentAd("Ad " + n, "Ad body " + n, "Open"));
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) { this.context = context; this.adUnitId = adUnitId; }
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) { appInstallListener = l; return this; }
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) { contentListener = l; return this; }
        public Builder withAdListener(AdListener l) { adListener = l; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
