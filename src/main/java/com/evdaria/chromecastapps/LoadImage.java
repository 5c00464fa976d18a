/*
 * Shows one image full screen with pinch zoom. The URL comes from the intent or from saved state,
 * Glide loads it with fit-center and a crossfade, and a PhotoViewAttacher on the same ImageView
 * adds scaling. The close button is the only view that routes to onClick, which finishes the
 * activity.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LoadImage extends Activity implements View.OnClickListener {

	// variables
	private String image_url;
	/**
	 * Held for the activity's lifetime and released in onDestroy.
	 */
	PhotoViewAttacher mAttacher;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("image_url", image_url);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dialog template
		setContentView(R.layout.activity_load_image);

		// clickable dialog
		View close_dialog_btn = (View) findViewById(R.id.close_dialog_btn);
		close_dialog_btn.setOnClickListener(this);
		// receive extras
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			image_url = extras.getString("image_url");
		} else {
			image_url = savedInstanceState.getString("image_url");
		}
		// Without a URL the activity finishes.
		if (image_url == null)
			finish();

		// set image
		ImageView loaded_image = (ImageView) findViewById(R.id.loaded_image);
		Glide.with(this).load(image_url).apply(RequestOptions.fitCenterTransform()).transition(DrawableTransitionOptions.withCrossFade()).into(loaded_image);
		// attach scale function to image
		mAttacher = new PhotoViewAttacher(loaded_image);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAttacher = null;
	}

}
