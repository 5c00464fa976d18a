/*
 * Shows a choice screen. One button records acceptance, turns off the start_ad preference and
 * moves on to OnboardingActivity; the other records a decline and just closes. Both report through
 * UILApplication.userAction with an empty second argument.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RemoveAdsCustomScreen extends Activity {

    private LinearLayout choice_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads_custom_screen);

        this.choice_options = findViewById(R.id.removeads_options_linearlayout);

        TextView removeallTextView = findViewById(R.id.remove_all_text);
        // The %app_name% placeholder in the string resource is replaced literally with the app
        // name, not through format arguments.
        removeallTextView.setText(getString(R.string.unlock_premium_version).replace("%app_name%", getString(R.string.app_name)));

        findViewById(R.id.removeads_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UILApplication app = ((UILApplication)RemoveAdsCustomScreen.this.getApplication());

                app.userAction("RemoveAd_dialog_accepted", "");

                    //if user has chosen to watch ads
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    SharedPreferences.Editor editor = preferences.edit();

                    // commit writes synchronously, so start_ad is already stored as false when
                    // OnboardingActivity starts.
                    editor.putBoolean("start_ad", false);

                    editor.commit();

                    final Intent intent = new Intent(getApplicationContext(), OnboardingActivity.class);
                    startActivity(intent);


                    // finish removes this screen, so going back from onboarding does not return
                    // here.
                    RemoveAdsCustomScreen.this.finish();

            }
        });

        findViewById(R.id.removeads_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UILApplication app = ((UILApplication)RemoveAdsCustomScreen.this.getApplication());
                app.userAction("RemoveAd_dialog_declined", "");
                // Declining leaves start_ad as it was and opens nothing else.
                RemoveAdsCustomScreen.this.finish();
            }
        });
    }
}
