/*
 * Dialog-style activity that asks how casting should be done and reports the choice to its caller
 * as a result code, either CAST_SYSTEM_WAY or CAST_APP_WAY. A choice saved in the default shared
 * preferences makes it finish at once with that code. Otherwise each choice button logs a user
 * action, saves the choice if the checkbox is checked, sets the result and finishes. The close and
 * back buttons finish without setting a result. When ads are enabled, a cached native ad view is
 * appended to the dialog content.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SelectCast extends Activity
{
	/**
	 * 0 equals Activity.RESULT_CANCELED, the code a caller receives when the activity finishes
	 * without setResult.
	 */
	public final static int CAST_NO_WAY_SELECTED = 0;
	public final static int CAST_SYSTEM_WAY = 1;
    public final static int CAST_APP_WAY = 2;
	/**
	 * Preference key holding the saved cast choice as an int.
	 */
	public final static String CAST_WAY_OPTION_NAME = "CAST_WAY";

	private SharedPreferences sharedPreferences;
	/**
	 * Editor shared by both choice handlers, each of which creates it afresh before writing.
	 */
	private SharedPreferences.Editor editor;


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	/**
	 * Called when the activity is first created.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Weak reference so that the click handlers do not hold the activity.
		final WeakReference<SelectCast> activityRef = new WeakReference<>(this);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		//	Get user option ( which way does the app wants to handle cast )
		//		1 = SYSTEM CAST
		//		2 = APP CAST
		int cast_user_option = sharedPreferences.getInt(CAST_WAY_OPTION_NAME, CAST_NO_WAY_SELECTED);

		// A stored 1 or 2 sets that result and finishes, while 0 or any other value falls through
		// to the dialog. finish() does not leave onCreate, so the layout and listeners below are
		// still set up.
		switch(cast_user_option)
		{
			case CAST_SYSTEM_WAY:
				setResult(CAST_SYSTEM_WAY);
				finish();
			break;
            case CAST_APP_WAY:
				setResult(CAST_APP_WAY);
				finish();
            break;
		}

		// Inflate the layout
		setContentView(R.layout.activity_start_cast);

		// Close finishes with no result, so the caller sees RESULT_CANCELED.
		findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Activity activity = activityRef.get();
				if(activity == null) return;
				activity.finish();
			}
		});

		final TextView system_cast_btn = (TextView) findViewById(R.id.system_cast_button);
		final TextView app_cast_btn = (TextView) findViewById(R.id.app_cast_button);

        // SYSTEM CAST BUTTON
		system_cast_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                final SelectCast cast_activity = activityRef.get();
                if(cast_activity == null) return;
				((UILApplication)cast_activity.getApplication()).userAction("system_cast_selected", "");
				CheckBox cb = ((CheckBox)cast_activity.findViewById(R.id.ask_again_cast));
				// When checked, the choice is written synchronously with commit, so later launches
				// return it without showing the buttons.
				if(cb.isChecked())
				{
					editor = sharedPreferences.edit();
					editor.putInt(CAST_WAY_OPTION_NAME, CAST_SYSTEM_WAY);
					editor.commit();
				}
				cast_activity.setResult(CAST_SYSTEM_WAY);
				cast_activity.finish();
			}
		});

        // APP CAST BUTTON
		app_cast_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                final SelectCast cast_activity = activityRef.get();
                if(cast_activity == null) return;
				((UILApplication)cast_activity.getApplication()).userAction("app_cast_selected", "");
				CheckBox cb = ((CheckBox)cast_activity.findViewById(R.id.ask_again_cast));
				if(cb.isChecked())
				{
					editor = sharedPreferences.edit();
					editor.putInt(CAST_WAY_OPTION_NAME, CAST_APP_WAY);
					editor.commit();
				}
                cast_activity.setResult(CAST_APP_WAY);
                cast_activity.finish();
			}
		});

		// Logs the refusal and then finishes with no result, like the close button.
		findViewById(R.id.no_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// IMPORTANT MARK USER DENIED CAST BACK
				final SelectCast cast_activity = activityRef.get();
                if(cast_activity == null) return;
				((UILApplication)cast_activity.getApplication()).userAction("cast_dialog_answer_back", "");
				cast_activity.finish();
			}
		});

		//************************** NATIVE ADS (START) *****************
		// ADS ENABLED DISABLED
		if(((UILApplication)this.getApplication()).areAdsEnabled()) {
			// Takes an ad from the shared cache; when the cache returns null, the dialog shows
			// without an ad.
			NativeAd ad = UILApplication.native_ad_cache.getAd();
			if(ad != null) {
				LinearLayout dialog_content_linearlayout = (LinearLayout) findViewById(R.id.dialog_content_linearlayout);
				dialog_content_linearlayout.addView(ad.getAdView());
			}
		}
	// ************************** NATIVE ADS (END) *********************

	}

}
