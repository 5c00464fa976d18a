// Stand-in for Facebook Audience Network (not served here): a plain native ad (title, body, call
// to action; no images).
package com.facebook.ads;

public class NativeAd {
    final String title;
    final String body;
    final String callToAction;

    NativeAd(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }
}
