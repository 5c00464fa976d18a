// Stand-in for Facebook Audience Network (not served here): renders an ad as a plain view with its title.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {
    public enum Type { HEIGHT_100 }

    public static View render(Context context, NativeAd ad, Type type) {
        TextView view = new TextView(context);
        view.setText(ad.title);
        return view;
    }
}
