/*
 * Wraps a single native ad request. The constructor installs an empty placeholder view. request()
 * records the time and starts an AdMob load, and a loader callback then swaps the loaded view into
 * the placeholder's place in the layout. If the load fails, a random local ad view is used
 * instead. request() may be called only once, and after destroy() both request() and getAdView()
 * throw. Callbacks reach the object through a weak reference and do nothing once is_destroyed is
 * set.
 */
package com.evdaria.chromecastapps;

import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;

public class NativeAd {

    /* Ad have been requested */
    private boolean is_ad_requested = false;

    /* Is the new ad loaded properly to be shown? */
    private boolean is_ad_loaded = false;

    UILApplication app_context;

    AdmobAdvancedNativeCustomManager ad;

    private View native_container = null;

    /* If this is true it means the user have leaved the activity, and this ad should be
        destroyed. This is necessary for dead asynctasks to call */
    private boolean is_destroyed = false;

    /**
     * Seconds since the epoch at request() time, read by isTimedOut(); null until request() runs.
     */
    private Long request_ts;

    /**
     * Set only to LOCAL_AD when the network load fails; otherwise it keeps the int default of 0.
     */
    private int ad_type;

    /* Number of seconds of life of an ad */
    final public static int MAX_TIME_SECONDS = 1800;

    private static final int LOCAL_AD = 6;

    public NativeAd(UILApplication root_context) {
        app_context = root_context;
        // Initizialize the container with an empty ad
        native_container = View.inflate(root_context, R.layout.ad_empty, null);
    }

    public boolean is_loaded() {
        return is_ad_loaded;
    }

    public boolean is_requested() {
        return is_ad_requested;
    }

    public void request() {
        if (native_container == null) {
            throw new RuntimeException("You are trying to request after call 'destroy'");
        }

        if (is_requested()) {
            throw new RuntimeException("Trying to request a previous requested ad");
        }


        // The timestamp is taken before loading starts, so the ad's lifetime counts from the
        // request and not from when it arrives.
        request_ts = getCurrentTSSeconds();
        ad = new AdmobAdvancedNativeCustomManager( app_context );
        Log.d("apps_guides", "Native Ad requested");
        load_advanced_admob();
    }

    public void destroy() {

        is_destroyed = true;
        if (native_container != null) {

            // Removing every view from the parent detaches the container and also anything else
            // held in that same parent.
            if (native_container.getParent() != null) {
                ((ViewGroup) native_container.getParent()).removeAllViews();
            }

            ((ViewGroup) native_container).removeAllViews();
            native_container = null;
        }

        ad.destroy();
        ad = null;
    }

    /**
     * Returns an empty view if the ad is not loaded
     */
    public View getAdView() {

        if (native_container == null) {
            throw new RuntimeException("You are trying to getView after call 'destroy()' or before 'request()' ad");
        }

        return native_container;
    }

    public int getType() {
        return ad_type;
    }

    private void load_advanced_admob() {

        try {

            // This is set before the loader is built, so a second request() throws even if
            // building or loading fails.
            is_ad_requested = true;
            String ad_unit_id = app_context.getString( R.string.admob_advanced_ad_unit_id);

            if (Debug.isDebuggerConnected()) {
                ad_unit_id = app_context.getString(R.string.admob_advanced_ad_unit_id_debug);
            }

            // The loader holds the listeners until a callback fires; the weak reference lets this
            // object be collected in the meantime.
            final WeakReference weak_ref = new WeakReference( this );
            AdLoader adLoader = new AdLoader.Builder( app_context, ad_unit_id)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            NativeAd native_ad = (NativeAd) weak_ref.get();

                            // The callback can arrive after destroy() or after collection; in
                            // either case the loaded ad is dropped.
                            if (native_ad == null || native_ad.is_destroyed) {
                                return;
                            }

                            // Log the event
                            native_ad.app_context.userAction( "native_advanced_app_install_admob_loaded", "admob native advanced ad loaded");

                            // The manager is given the ad first, so its item view reflects this ad
                            // when setAdView() puts it in place.
                            native_ad.ad.setAd(ad);
                            native_ad.setAdView(native_ad.ad.getItemView());
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            NativeAd native_ad = (NativeAd) weak_ref.get();

                            if (native_ad == null || native_ad.is_destroyed) {
                                return;
                            }

                            // Log the event
                            native_ad.app_context.userAction("native_advanced_content_admob_loaded", "admob native advanced ad loaded");
                            native_ad.ad.setAd(ad);
                            native_ad.setAdView( native_ad.ad.getItemView() );
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Handle the failure by logging, altering the UI, etc.
                            NativeAd ad = (NativeAd) weak_ref.get();

                            if (ad == null || ad.is_destroyed) {
                                return;
                            }

                            // On a failed load the ad is marked as a local one and filled from the
                            // LocalAds pool, so the slot still shows something.
                            ad.ad_type = LOCAL_AD;
                            View local_ad = LocalAds.getInstance( ad.app_context).getRandomAdView();
                            ad.setAdView(local_ad);

                            // Event
                            ad.app_context.userAction( "native_advanced_admob_failed", "Admob native advanced ad failed");
                            Log.e("apps_guides", "The previous Native Advanced ad failed to load.");
                        }
                    })
                    .build();

            // Builde the AdRequest
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("41E6306F0B74AD41E90EDF94EE346B7D")
                    .build();

            // Load the new ad
            adLoader.loadAd(request );
        }
        catch (IllegalStateException e) {
            Log.e("apps_guides", "The ad size is set more than one time.");
        }
    } // end load_advanced_admob()

    public boolean isTimedOut()
    {
        // For example, with request_ts at 1000 the ad times out once the current time passes 2800,
        // that is, from 2801 onward.
        return (request_ts + MAX_TIME_SECONDS < getCurrentTSSeconds());
    }

    private long getCurrentTSSeconds() {
        return (System.currentTimeMillis() / 1000L);
    }

    private void setAdView(View add_view) {


        // This is set for both network ads and the local fallback view.
        is_ad_loaded = true;

        // The new view replaces the old one in the layout only when the old one is attached;
        // otherwise it simply becomes the view that getAdView() returns next.
        if ((native_container != null) &&
                (native_container.getParent() != null)) {

            ViewGroupUtils.replaceView( native_container, add_view);
        }

        native_container = add_view;
    }
}
