/*
 * Holds at most one NativeAd, and destroyViewReferences() destroys it and drops the reference.
 */
package com.evdaria.chromecastapps;

public class NativeAdElem {

    // The current ad that can be loaded
    private NativeAd ad = null;

    public void setAd( NativeAd ad) {
        this.ad = ad;
    }

    public NativeAd getAd() {
        return ad;
    }

    public void destroyViewReferences() {
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }
}
