/*
 * Shows the rating prompt that AppRaterCustomized starts, and records the user's choice in the
 * same preferences that app_launched reads on the next launch. Remind later and the back button
 * set the remind-later flag and restart the launch count and first-launch time. No thanks and
 * feedback set the don't-show-again flag, and feedback then opens a web page. Rate opens the
 * market and sets the same flag. The editor is made in onCreate and set to null in onDestroy, so
 * each handler checks it before writing.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AppRatrCustomScreen extends Activity{

    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The name must match AppRaterCustomized.PREF_NAME, or app_launched would never see the
        // choices written here.
        editor = getSharedPreferences("apprater", MODE_PRIVATE) .edit();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ratr_custom_screen);
        TextView title = (TextView)findViewById(R.id.appratr_title);
        CharSequence label = getString(R.string.app_name);
        // dialog_title is a format string, and the app name fills its placeholder.
        title.setText(String.format(getString(R.string.dialog_title), label));

        TextView later = (TextView)findViewById(R.id.appratr_later);
        later.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This is the same path the back button takes, so both record a remind-later
                // choice.
                laterbuttonAction(editor);
            }
        });

        TextView feedback = (TextView)findViewById(R.id.appratr_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The editor is null once onDestroy has run, so a late click skips the write but
                // still opens the feedback page.
                if (editor != null) {
                    // Once this flag is true, app_launched returns before counting launches, so
                    // the prompt stops appearing.
                    editor.putBoolean(AppRaterCustomized.PREF_DONT_SHOW_AGAIN, true);
                    editor.putBoolean(AppRaterCustomized.PREF_REMIND_LATER, false);
                    long date_firstLaunch = System.currentTimeMillis();
                    editor.putLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, date_firstLaunch);
                    editor.putLong(AppRaterCustomized.PREF_LAUNCH_COUNT, 0);
                    AppRaterCustomized.commitOrApply(editor);
                }
                //Launch feedback activity
                Intent feedbackIntent = new Intent(view.getContext(), ExternalWeb.class);
                // The page address and heading are passed as extras named url and title.
                feedbackIntent.putExtra("url", getString(R.string.feedback_url));
                feedbackIntent.putExtra("title", getString(R.string.share_us_your_feedback));
                startActivity(feedbackIntent);
                // Finishing here means that going back from the feedback page does not return to
                // the prompt.
                finish();
            }
        });

        TextView no_thanks = (TextView)findViewById(R.id.appratr_no_thanks);
        no_thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editor != null) {
                    editor.putBoolean(AppRaterCustomized.PREF_DONT_SHOW_AGAIN, true);
                    editor.putBoolean(AppRaterCustomized.PREF_REMIND_LATER, false);
                    long date_firstLaunch = System.currentTimeMillis();
                    editor.putLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, date_firstLaunch);
                    editor.putLong(AppRaterCustomized.PREF_LAUNCH_COUNT, 0);
                    AppRaterCustomized.commitOrApply(editor);
                }
                finish();
            }
        });

        TextView rate_5 = (TextView)findViewById(R.id.appratr_rate_5);
        rate_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If no market app can take the intent, rateNow only logs it, and the flag below
                // is still set and the screen still closes.
                AppRaterCustomized.rateNow(view.getContext());
                if (editor != null) {
                    // Only the flag is written here, because app_launched returns early once it is
                    // set and never reads the count or date.
                    editor.putBoolean(AppRaterCustomized.PREF_DONT_SHOW_AGAIN, true);
                    AppRaterCustomized.commitOrApply(editor);
                }
                finish();
            }
        });

    }
    /**
     * Restarting the count at 0 and the first-launch time at now, with REMIND_LATER true, makes
     * app_launched switch to the remind-later thresholds. With the defaults of 3 days and 7
     * launches, the prompt returns on the 7th launch or after 3 days, whichever comes first.
     */
    private void laterbuttonAction (SharedPreferences.Editor editor) {
        //remind me later
        if (editor != null) {
            editor.putLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, Long.valueOf(System.currentTimeMillis()));
            editor.putLong(AppRaterCustomized.PREF_LAUNCH_COUNT, 0);
            editor.putBoolean(AppRaterCustomized.PREF_REMIND_LATER, true);
            editor.putBoolean(AppRaterCustomized.PREF_DONT_SHOW_AGAIN, false);
            AppRaterCustomized.commitOrApply(editor);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is recorded as remind later rather than as a plain dismissal, and laterbuttonAction
        // finishes the activity itself.
        laterbuttonAction(editor);
    }

    @Override
    protected void onDestroy() {
        // Clearing the editor makes every handler's null check skip its write after the activity
        // is destroyed.
        editor = null;
        super.onDestroy();
    }
}
