/*
 * Keeps one shared first-in, first-out queue of ads that have already been requested, so a view
 * can be handed out without waiting. The constructor requests five ads up front. getAd() takes the
 * oldest ad and requests a replacement on each pass, and it destroys any ad that has timed out.
 * terminate() destroys the queued ads and clears the shared instance.
 */
package com.evdaria.chromecastapps;

import java.util.Iterator;
import java.util.LinkedList;

public class NativeAdCache {

    private LinkedList<NativeAd> native_ads_cache = new LinkedList<>();

    private static NativeAdCache instance;

    private UILApplication context;

    // The number of ads requested up front
    private static final int PRECACHED_ITEMS = 5;

    private NativeAdCache(UILApplication ctx) {
        context = ctx;
        for (int i = 0; i < PRECACHED_ITEMS; i++) {
            cacheOneNewAd();
        }
    }

    /**
     * The ctx argument is used only when the instance is created; later calls ignore it.
     */
    public static NativeAdCache getInstance(UILApplication ctx) {
        if (instance == null) {
            instance = new NativeAdCache(ctx);
        }

        return instance;
    }


    private void cacheOneNewAd() {
        NativeAd ad = new NativeAd(context);
        ad.request();
        native_ads_cache.add( ad );
    }

    public NativeAd getAd() {

        NativeAd ad = null;

        // Each pass removes one ad and adds one new ad, so the queue stays at five. An ad found
        // timed out is destroyed at the top of the next pass, before the next one is taken.
        do {

            // If timed_out destroy it
            if ((ad != null) &&
                    ad.isTimedOut())
            {
                ad.destroy();
            }

            ad = native_ads_cache.pollFirst();

            // Cache any new ad
            cacheOneNewAd();

        } while (ad.isTimedOut());

        return ad;
    }

    public void terminate() {
        Iterator<NativeAd> iterator = native_ads_cache.iterator();
        while ( iterator.hasNext() ) {
            native_ads_cache.pollFirst().destroy();
        }

        // Clearing the instance makes the next getInstance() build a new cache and request five
        // fresh ads.
        instance = null;
        native_ads_cache = null;
    }

}
