// Stand-in for the AdMob SDK (not served here): view holder for a content ad (adds the image view).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View imageView;

    public NativeContentAdView(Context context) { super(context); }
    public NativeContentAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setImageView(View view) { imageView = view; }
    public View getImageView() { return imageView; }
}
