/*
 * Shows a dialog-style screen saying an app is not available in the user's country and offers to
 * open its link. The URL, icon, name and country come from saved state after recreation, or else
 * from the launching intent's extras, and are saved again in onSaveInstanceState. Without a URL
 * the screen closes at once. Yes logs the choice and opens the URL with ACTION_VIEW; No logs and
 * closes. When ads are enabled, a cached native ad, if available, is appended to the dialog
 * content.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;

public class LockedContentModal extends Activity {
    private String app_url = null;
    private String app_icon = null;
    private String app_name = null;
    private String user_country_name = null;

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // These four keys are read back in onCreate, so the values survive recreation.
        savedState.putString("app_url", app_url);
        savedState.putString("app_icon", app_icon);
        savedState.putString("app_name", app_name);
        savedState.putString("user_country_name", user_country_name);
        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch there is no saved state, so the intent extras are read with the same
        // keys.
        if(savedInstanceState == null){
            savedInstanceState = getIntent().getExtras();
        }

        app_url = savedInstanceState.getString("app_url");
        app_icon = savedInstanceState.getString("app_icon");
        app_name = savedInstanceState.getString("app_name");
        user_country_name = savedInstanceState.getString("user_country_name");

        final WeakReference<LockedContentModal> activityRef = new WeakReference<>(this);

        // Only the URL is checked. finish plus return keeps the layout from being built.
        if(app_url == null){
            finish();
            return;
        }

        setContentView(R.layout.activity_goto_lockedcontent);
        findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.not_available_warning)).setText(
                getString(R.string.not_available_advice).replace("%country_name%", user_country_name)
        );

        ((TextView)findViewById(R.id.leaving_textview)).setText(
                getString(R.string.is_locked).replace("%app_name%", app_name)
        );

        final ImageView app_icon_view = (ImageView) findViewById(R.id.app_icon_goto);
        // Glide, bound to this activity, loads the icon into the view, fitting it inside with a
        // cross-fade.
        Glide.with(LockedContentModal.this)
                .load(app_icon)
                .apply(RequestOptions.fitCenterTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(app_icon_view);

        ((TextView)findViewById(R.id.downloading_appname)).setText(app_name);

        findViewById(R.id.yes_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches the activity through the weak reference and does nothing if it was
                // collected.
                final LockedContentModal lockedcontentmodal_activity = activityRef.get();
                if(null == lockedcontentmodal_activity){
                    return;
                }

                ((UILApplication)lockedcontentmodal_activity.getApplication())
                        .userAction("Continue_Lockedcontent_Dialog_answer_yes", lockedcontentmodal_activity.app_url);
                lockedcontentmodal_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lockedcontentmodal_activity.app_url)));
                lockedcontentmodal_activity.finish();
            }
        });

        findViewById(R.id.no_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LockedContentModal lockedcontentmodal_activity = activityRef.get();
                if(null == lockedcontentmodal_activity){
                    return;
                }

                ((UILApplication)lockedcontentmodal_activity.getApplication())
                        .userAction("Continue_Lockedcontent_Dialog_answer_no", lockedcontentmodal_activity.app_url);
                lockedcontentmodal_activity.finish();
            }
        });

        if(((UILApplication)getApplication()).areAdsEnabled()) {
            NativeAd ad = null;
            // getAd may return null, in which case the dialog shows no ad.
            ad = UILApplication.native_ad_cache.getAd();

            if (ad != null) {
                ((LinearLayout) findViewById(R.id.dialog_content_linearlayout)).addView(ad.getAdView());
            }
        }
    }
}
