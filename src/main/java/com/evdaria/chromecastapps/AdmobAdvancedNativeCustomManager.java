/*
 * Wraps one AdMob native ad, either an app-install ad or a content ad, in a view that can sit in a
 * list. Until an ad arrives, the view is a blank horizontal LinearLayout, 100 dp tall. setAd
 * stores the ad and inflates the matching layout, filling in and registering the headline, body,
 * call-to-action and image assets. The expected call order is construct, then setAd, then
 * getItemView; destroy releases the stored ad.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdmobAdvancedNativeCustomManager {
    /**
     * Starts as the blank 100 dp placeholder and is reassigned to whichever ad view populateView
     * builds.
     */
    private View mainview;
    private Application app_context;
    /**
     * Typed as Object because it holds either ad kind; populateView and destroy pick the branch
     * with instanceof.
     */
    private Object native_ad;
    private NativeAppInstallAdView adview_app_install;
    private NativeContentAdView adview_content;

    public AdmobAdvancedNativeCustomManager(Application ctx){
        app_context = ctx;
        mainview = new LinearLayout(ctx);
        // The fixed height is 100 dp, converted to pixels for this device by
        // UILApplication.dipToPixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UILApplication.dipToPixels(ctx, 100));
        mainview.setLayoutParams(params);
    }

    /**
     * Each call rebuilds the ad view for the new ad; passing null stores null and builds nothing.
     */
    public void setAd(Object native_ad) {
        this.native_ad = native_ad;
        populateView();
    }

    /**
     * Returns the placeholder while no ad is set, otherwise the app-install view if one was ever
     * built, else the content view.
     */
    public View getItemView() {
        if (native_ad == null)
            return mainview;
        else if (adview_app_install != null)
            return adview_app_install;
        else
            return adview_content;
    }

    /**
     * Any non-null ad that is not a NativeAppInstallAd is cast to NativeContentAd.
     */
    public void destroy() {
        if (native_ad != null) {
            if (native_ad instanceof NativeAppInstallAd)
                ((NativeAppInstallAd) native_ad).destroy();
            else
                ((NativeContentAd) native_ad).destroy();
        }
    }

    /**
     * Both branches follow the same steps: inflate the layout, fill each text view, register it
     * with the ad view, then attach the ad.
     */
    private void populateView() {
        if (native_ad == null)
            return;
        try {
            if (native_ad instanceof NativeAppInstallAd) {
                adview_app_install = (NativeAppInstallAdView) LayoutInflater.from(app_context).inflate(R.layout.ad_app_install, null);
                NativeAppInstallAd ad = (NativeAppInstallAd) native_ad;

                TextView title_tv = (TextView) adview_app_install.findViewById(R.id.art_title);
                TextView desc_tv = (TextView) adview_app_install.findViewById(R.id.description);
                TextView cta_btn = (TextView) adview_app_install.findViewById(R.id.ad_cta_btn);
                ImageView icon_iv = (ImageView) adview_app_install.findViewById(R.id.ad_image);

                title_tv.setText(ad.getHeadline());
                // Registering a view with the ad view marks it as that ad's headline asset.
                adview_app_install.setHeadlineView(title_tv);

                desc_tv.setText(ad.getBody());
                adview_app_install.setBodyView(desc_tv);

                cta_btn.setText(ad.getCallToAction());
                adview_app_install.setCallToActionView(cta_btn);

                // The icon is optional; without it the ImageView keeps its layout content and is
                // not registered.
                if (ad.getIcon() != null) {
                    UILApplication.loadIcon(app_context, icon_iv, ad.getIcon().getUri().toString());
                    adview_app_install.setIconView(icon_iv);
                }
                // The ad is attached only after all asset views are registered.
                adview_app_install.setNativeAd(ad);
                mainview = adview_app_install;
            } else {
                adview_content = (NativeContentAdView) LayoutInflater.from(app_context).inflate(R.layout.ad_content, null);
                NativeContentAd ad = (NativeContentAd) native_ad;

                TextView title_tv = (TextView) adview_content.findViewById(R.id.art_title);
                TextView desc_tv = (TextView) adview_content.findViewById(R.id.description);
                TextView cta_btn = (TextView) adview_content.findViewById(R.id.ad_cta_btn);
                ImageView icon_iv = (ImageView) adview_content.findViewById(R.id.ad_image);

                title_tv.setText(ad.getHeadline());
                adview_content.setHeadlineView(title_tv);

                desc_tv.setText(ad.getBody());
                adview_content.setBodyView(desc_tv);

                cta_btn.setText(ad.getCallToAction());
                adview_content.setCallToActionView(cta_btn);

                // Content ads show their logo in the same ad_image view, registered as the image
                // asset.
                if (ad.getLogo() != null) {
                    UILApplication.loadIcon(app_context, icon_iv, ad.getLogo().getUri().toString());
                    adview_content.setImageView(icon_iv);
                }
                adview_content.setNativeAd(ad);
                // The main_ad_layout view is made visible only for content ads.
                adview_content.findViewById(R.id.main_ad_layout).setVisibility(View.VISIBLE);
                mainview = adview_content;
            }
        }
        catch (Exception e) {
            // A failure is logged, and the views keep whatever state they had reached.
            Crashlytics.logException(e);
        }
    }
}
