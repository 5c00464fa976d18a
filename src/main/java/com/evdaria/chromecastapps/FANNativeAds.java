/*
 * Keeps one pre-fetched Facebook native ad and hands it out under a placement tag, so a tag always
 * gets back the same ad. PreLoadAd takes the manager's next ad, or triggers a load whose callback
 * stores the ad and sets the flag. getAndTagizeUnusedAd assigns the held ad to a tag, clears the
 * flag and pre-loads the next one.
 */
package com.evdaria.chromecastapps;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;
import java.util.Map;

public class FANNativeAds{

    private NativeAdsManager ads_manager;
    private NativeAd new_ad;
    private Map<String, NativeAd> used_ads = new HashMap<>();
    /**
     * While false, new_ad is null; it is cleared only in getAndTagizeUnusedAd, just before
     * PreLoadAd runs.
     */
    private Boolean there_is_new_ad = false;
    private String FANPlacementID;

    public FANNativeAds(Context context, String placement, Integer number_ads) {
        this.FANPlacementID = placement;
        ads_manager = new NativeAdsManager(context, this.FANPlacementID, number_ads);
        ads_manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                there_is_new_ad = true;
                new_ad = ads_manager.nextNativeAd();
            }
            @Override
            public void onAdError(AdError adError) {

            }
        });
    }
    /**
     * Does nothing while an ad is already held, so repeated calls do not start extra loads.
     */
    public void PreLoadAd(){
        if(!there_is_new_ad){
            new_ad = ads_manager.nextNativeAd();
            if(new_ad==null){
                ads_manager.loadAds();
            }else{
                there_is_new_ad = true;
            }
        }
    }
    public Boolean thereIsNewAdLoaded(){
        return there_is_new_ad;
    }

    public NativeAd getAd(String where_its_gonna_show_tag){
        return used_ads.get(where_its_gonna_show_tag);
    }
    /**
     * Called before a load finishes, this maps the tag to null; reusing a tag replaces its earlier
     * ad.
     */
    public NativeAd getAndTagizeUnusedAd(String tag_of_where_it_will_be_show){
        there_is_new_ad = false;
        used_ads.put(tag_of_where_it_will_be_show,new_ad);
        PreLoadAd();
        return getAd(tag_of_where_it_will_be_show);
    }
    public NativeAdsManager getManager(){return ads_manager;}
}
