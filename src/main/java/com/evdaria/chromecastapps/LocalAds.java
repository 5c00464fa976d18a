/*
 * Builds, once per process, a list of house ads from string-array resources named default_ad_0,
 * default_ad_1 and so on, and hands out an inflated view of a randomly chosen one. The constructor
 * reads arrays until the first missing or too-short one. getRandomAdView picks an index with the
 * shared Random, and the chosen LocalAd inflates a fresh view whose button opens the ad's URL in a
 * new task.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocalAds {
    private static LocalAds instance;
    private Random randomGenerator;
    private Application context;

    private List<LocalAds.LocalAd> local_ads = new ArrayList<>();
    /**
     * One house ad. Its fields are filled by the constructor from positions 0 to 4 of a string
     * array: title, description, call to action, drawable name, URL.
     */
    private class LocalAd{
        public String title;
        public String description;
        public String call_to_action;
        public String icon;
        public String url;

        private View view = null;

        public View getView(){
            // Each call inflates a new view and overwrites the stored one, so repeated calls never
            // return the same view object.
            view = LayoutInflater.from(context).inflate(R.layout.ad_native_ad, null);
            ((TextView)view.findViewById(R.id.art_title)).setText(title);
            ((TextView)view.findViewById(R.id.description)).setText(description);
            ((TextView)view.findViewById(R.id.ad_cta_btn)).setText(call_to_action);

            // The icon is stored as a drawable name and resolved to a resource id at run time.
            int drawable_resource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            ((ImageView)view.findViewById(R.id.ad_image)).setImageResource(drawable_resource);
            ((TextView)view.findViewById(R.id.ad_cta_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The context is the Application, so a new task is required to start the
                    // viewer.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent, null);
                }
            });

            return view;
        }
    }

    /**
     * The Application passed on the first call is kept, and later arguments are ignored.
     */
    public static LocalAds getInstance(Application context){
        if(null == instance)
            instance = new LocalAds(context);

        return instance;
    }

    private LocalAds(Application appContext){
        context = appContext;
        randomGenerator = new Random();
        String full_package_name = context.getPackageName();
        String current_app_name = context.getResources().getString(R.string.app_name);

        int i = 0;
        String[] ad_description;

        // Reads default_ad_0, default_ad_1, ... until a resource array is missing
        do{
            // getIdentifier returns 0 when no such array exists, so getStringArray throws, the
            // catch sets ad_description to null and the loop ends. An array with fewer than five
            // items ends it the same way through an index error. Example: with default_ad_0 and
            // default_ad_1 defined, two ads load and i stops at 2.
            int id = context.getResources().getIdentifier("default_ad_" + i, "array", context.getPackageName());
            try{
                LocalAd local_ad_test = new LocalAd();
                ad_description = context.getResources().getStringArray(id);

                // %current_app_name% is replaced in the title and description, and %package_name%
                // in the URL.
                local_ad_test.title = ad_description[0].replace("%current_app_name%", current_app_name);
                local_ad_test.description = ad_description[1].replace("%current_app_name%", current_app_name);
                local_ad_test.call_to_action = ad_description[2];
                local_ad_test.icon = ad_description[3];
                local_ad_test.url = ad_description[4].replace("%package_name%", full_package_name);

                local_ads.add(local_ad_test);
                i++;
            }catch (Exception exception){
                ad_description = null;
            }
        }while(ad_description != null);
    }

    public View getRandomAdView(){
        // nextInt needs a positive bound, so at least one ad must have loaded. With three ads the
        // index is 0, 1 or 2.
        int ad_index = randomGenerator.nextInt(local_ads.size());
        return local_ads.get(ad_index).getView();
    }
}
