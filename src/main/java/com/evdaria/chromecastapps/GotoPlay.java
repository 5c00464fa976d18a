/*
 * Asks the user to confirm before leaving the app through an external link, wording the button for
 * YouTube or for the store according to is_video. The link, icon, name and flag come from the
 * intent or from saved state, and a null link finishes at once. When the ASK_AGAIN preference is
 * true, the link opens straight away. Yes stores the checkbox choice into ASK_AGAIN and opens the
 * link with ACTION_VIEW, while No and the close button only finish. If no app can handle the link,
 * showErrorDialog shows an alert whose button closes the activity.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;

public class GotoPlay extends Activity {

	// constants
	public static final String ASK_AGAIN = "ask_again";

	// variables
	private String app_url;
	private String app_icon;
	private String app_name;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Filled from getBoolean, which gives false for a missing key, so it holds a value once
	 * onCreate has read it.
	 */
	private Boolean is_video;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("app_url", app_url);
		savedInstanceState.putString("app_icon", app_icon);
		savedInstanceState.putString("app_name", app_name);
		savedInstanceState.putBoolean("is_video", is_video);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			app_url = extras.getString("app_url");
			app_icon = extras.getString("app_icon");
			app_name = extras.getString("app_name");
			is_video = extras.getBoolean("is_video");
		} else {
			app_url = savedInstanceState.getString("app_url");
			app_icon = savedInstanceState.getString("app_icon");
			app_name = savedInstanceState.getString("app_name");
			is_video = savedInstanceState.getBoolean("is_video");
		}

		// The click listeners reach the activity through this weak reference.
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(this);
		// Without a link there is nothing to open.
		if (app_url == null) {
			finish();
			return;
		}

		// check if the user opted out of the warning screen
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Becomes true once the user ticks the checkbox and answers Yes; after that the link opens
		// without waiting for an answer.
		if (sharedPreferences.getBoolean(ASK_AGAIN, false)) {

			// analytics
			((UILApplication)getApplication()).userAction("download_dialog_dont_ask_again_checked", app_url);

			// show dialog disabled
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(app_url));
				// The activity finishes only after the link starts; if no app can handle it, the
				// error dialog is shown instead.
				startActivity(intent);
				this.finish();
			} catch (ActivityNotFoundException e) {
				showErrorDialog(this);
			}

		}

		// dialog template
		setContentView(R.layout.activity_goto_googleplay);

		// close button
		View close_dialog_btn = (View) findViewById(R.id.close_dialog_btn);
		close_dialog_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = activityRef.get();
				if (activity == null) return;
				activity.finish();
			}
		});

		// leaving string
		TextView leaving_textview = (TextView) findViewById(R.id.leaving_textview);
		String leaving_string = getString(R.string.you_are_leaving);
		// The placeholder is replaced as literal text, not as a format pattern.
		leaving_string = leaving_string.replace("%current_app_name%",
				getString(R.string.app_name));
		leaving_textview.setText(leaving_string);

		// app icon
		ImageView app_icon_imgview = (ImageView) findViewById(R.id.app_icon_goto);
		Glide.with(this).load(app_icon).apply(RequestOptions.fitCenterTransform()).transition(DrawableTransitionOptions.withCrossFade()).into(app_icon_imgview);

		// app name
		TextView app_name_textview = (TextView) findViewById(R.id.downloading_appname);
		app_name_textview.setText(app_name);

		// yes button
		final TextView yes_btn = (TextView) findViewById(R.id.yes_goto);
		// The flag changes only the button wording; the link opens the same way in both cases.
		if (is_video) {
			yes_btn.setText(getString(R.string.yes_goto_youtube));
		} else {
			yes_btn.setText(getString(R.string.yes_goto_play));
		}
		yes_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoPlay activity = (GotoPlay)activityRef.get();
				if (activity == null) return;
				// analytics
				((UILApplication)activity.getApplication()).userAction("download_dialog_answer_yes", activity.app_url);

				// opt out preference
				CheckBox ask_again_cb = (CheckBox) activity.findViewById(R.id.ask_again_cb);
				// A ticked box stores ASK_AGAIN as true; commit writes it synchronously, before
				// the activity finishes below.
				if (ask_again_cb.isChecked()) {
					editor = sharedPreferences.edit();
					editor.putBoolean(ASK_AGAIN, true);
					editor.commit();
				}

				// open intent
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(activity.app_url));
					activity.startActivity(intent);
					activity.finish();
				} catch (ActivityNotFoundException e) {
					showErrorDialog(activity);
				}

			}
		});

		// no button
		View no_btn = (View) findViewById(R.id.no_back);
		no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoPlay activity = (GotoPlay)activityRef.get();
				if (activity == null) return;
				// analytics
				((UILApplication)activity.getApplication()).userAction("download_dialog_answer_no", activity.app_url);
				// finish
				activity.finish();
			}
		});

		// add native ad
		if (((UILApplication) getApplication()).areAdsEnabled()) {
			// The cache may return null, and then no ad view is added.
			NativeAd nativeAd = UILApplication.native_ad_cache.getAd();
			if (nativeAd != null) {
				LinearLayout dialog_content_linearlayout = (LinearLayout) findViewById(R.id.dialog_content_linearlayout);
				dialog_content_linearlayout.addView(nativeAd.getAdView());
			}
		}

	}

	protected static void showErrorDialog(Activity activity) {
		AlertDialog.Builder builder;
		// API 21 and later use the Material alert theme.
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		builder.setTitle("Google Play Error")
			.setMessage("It is impossible to open Google Play. Contact your device manufacturer.")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The OK button closes the activity the dialog was shown for, if it still
					// exists.
					Activity activity = (Activity)activityRef.get();
					if (activity == null) return;
					activity.finish();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

}
