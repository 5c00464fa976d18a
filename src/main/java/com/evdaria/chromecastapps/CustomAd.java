/*
 * Holds the fields of one native ad and builds its list row view. When a Facebook native ad is
 * set, the library renders the whole view and the plain fields are ignored. Otherwise a custom
 * layout is inflated and filled from those fields, and missing values fall back to string
 * resources or hidden views.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class CustomAd {

    private UILApplication context;
    public String title;
    public String body;
    public String ad_choices;
    public String sub_title;
    public String icon_url;
    public Float app_rate;
    public String call_to_action_message;
    public NativeAd fb_native_ad;
    public NativeAppInstallAd admob_native_ad;

    public CustomAd(UILApplication context) {
        this.context = context;
    }

    public View getItemView() {
        View itemView;
        if(fb_native_ad!=null){
            // The HEIGHT_100 template of the library's renderer is used.
            itemView = NativeAdView.render(context, fb_native_ad, NativeAdView.Type.HEIGHT_100);
        }else {
            itemView = LayoutInflater.from(context).inflate(R.layout.screen_posts_item_custom_ad,null);

            TextView title_txt = (TextView) itemView.findViewById(R.id.art_title);
            title_txt.setText(title);

            TextView body_txt = (TextView) itemView.findViewById(R.id.description);
            body_txt.setText(body);

            TextView ad_choices_txt = (TextView) itemView.findViewById(R.id.adchoices);
            // A non-null value is parsed as a URI that opens in a viewer on tap, and the label
            // keeps its layout text. NEW_TASK is required because the activity is started from an
            // Application context, not an Activity.
            if(ad_choices!=null){
                final Uri uri = Uri.parse(ad_choices);
                ad_choices_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }else{
                ad_choices_txt.setText(context.getResources().getString(R.string.sponsored));
            }

            TextView install_btn = (TextView) itemView.findViewById(R.id.ad_cta_btn);
            // A null message falls back to the install string resource.
            if(call_to_action_message!=null){
                install_btn.setText(call_to_action_message);
            }else{
                install_btn.setText(context.getResources().getString(R.string.install));
            }

            RatingBar rating = (RatingBar) itemView.findViewById(R.id.rating);
            // app_rate is a boxed Float, so null means no rating, and the bar is removed from the
            // layout.
            if(app_rate!=null){
                rating.setVisibility(View.VISIBLE);
                rating.setRating(app_rate);
            }else{
                rating.setVisibility(View.GONE);
            }

            TextView destination = (TextView) itemView.findViewById(R.id.destination);
            if(sub_title!=null){
                destination.setVisibility(View.VISIBLE);
                destination.setText(sub_title);
            }else{
                destination.setVisibility(View.GONE);
            }

            ImageView icon = (ImageView) itemView.findViewById(R.id.ad_image);
            // Null or failing URLs are handled inside UILApplication.loadIcon.
            UILApplication.loadIcon(context,icon,icon_url);
        }
        return itemView;
    }
}
