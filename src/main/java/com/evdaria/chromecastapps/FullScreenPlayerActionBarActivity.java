/*
 * Plays one YouTube video either locally, in a full-screen landscape YouTube fragment, or on a
 * Cast device, with a portrait control panel whose seekbar and time labels follow the remote
 * stream. onCreate reads the video id, icon URL and title from the intent or saved state, then
 * picks Cast mode when a Cast session is connected and the local player otherwise. While the
 * activity is resumed, a ChromecastManager listener switches modes as sessions start and end, and
 * feeds stream position and duration into the seekbar; onPause removes it. Seekbar progress is
 * kept in seconds and is the position handed over when playback moves between the two players. A
 * one-second Handler loop advances the seekbar while the pause button is visible.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.lang.ref.WeakReference;

public class FullScreenPlayerActionBarActivity extends AppCompatActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {

	// variables
	private String post_title;
	private String post_icon_url;
	private ActionBar actionBar;
	private String yt_id;
	private SeekBar mSeekBar;
	/**
	 * Request code for the YouTube error dialog; onActivityResult matches it to retry
	 * initialization.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private YouTubePlayerFragment player_fragment;
	/**
	 * Set only in onInitializationSuccess and cleared in onDestroy; null means the local player is
	 * not ready, so every use checks it first.
	 */
	private YouTubePlayer youtube_player;
	private Handler seekbar_handler;
	private Runnable seekbar_handler_task;
	/**
	 * Tracks whether the Cast stream is playing, as reported by the listener; it decides whether
	 * the local player resumes playing after a switch back from Cast mode.
	 */
	private boolean is_playing = true;
	private MediaRouteButton mMediaRouteButton;
	private LinearLayout controls;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider arg0,
										YouTubeInitializationResult errorReason) {
		// Recoverable errors open the YouTube service dialog, whose result returns to
		// onActivityResult under RECOVERY_DIALOG_REQUEST; other errors only show a toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String about = "Player Error: %s";
			Toast.makeText(
					this,
					String.format(about,
							errorReason.toString()), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Retries whatever the result code is, so a dismissed dialog still triggers one more
		// attempt, and a repeated failure comes back to onInitializationFailure.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(
					getString(R.string.youtube_player_api_key), this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("yt_id", yt_id);
		bundle.putString("post_icon_url", post_icon_url);
		bundle.putString("post_title", post_title);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.full_screen_yt_player);
		// Set custom action bar
		actionBar = getSupportActionBar();
		// The 0xaa alpha makes the black bar translucent over the video.
		actionBar.setBackgroundDrawable(new ColorDrawable(0xaa000000));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(getLayoutInflater().inflate(
				R.layout.full_screen_yt_actionbar, null));

		// app title
		TextView club_title = (TextView) findViewById(R.id.player_app_title);
		club_title.setTypeface(ResourcesCompat.getFont(this,
				R.font.family_bold));

		//chromecast button
		mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
		// Without Cast support the route button is left unconfigured.
		if (ChromecastManager.chromecast_available) {
			CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
					mMediaRouteButton);
		}

		// receive extras
		if (savedInstanceState == null) {
			// A fresh launch reads the intent extras, which must be present because the bundle is
			// dereferenced directly; a recreated activity uses the values stored by
			// onSaveInstanceState.
			Bundle extras = getIntent().getExtras();
			yt_id = extras.getString("yt_id");
			post_icon_url = extras
					.getString("post_icon_url");
			post_title = extras
					.getString("post_title");
		} else {
			yt_id = savedInstanceState.getString("yt_id");
			post_icon_url = savedInstanceState
					.getString("post_icon_url");
			post_title = savedInstanceState
					.getString("post_title");
		}

		// analytics
		((UILApplication) getApplication()).userAction("play_movie", post_title);

		// post icon
		ImageView post_icon_imageview = (ImageView) findViewById(R.id.post_icon);
		Glide.with(this).load(post_icon_url).transition(DrawableTransitionOptions.withCrossFade()).into(post_icon_imageview);

		// video title
		TextView video_title_tv = (TextView) findViewById(R.id.video_title);
		video_title_tv.setText(post_title);

		// buttons tap
		findViewById(R.id.close_player).setOnClickListener(this);
		findViewById(R.id.player_play).setOnClickListener(this);
		findViewById(R.id.player_pause).setOnClickListener(this);
		findViewById(R.id.player_stop).setOnClickListener(this);
		findViewById(R.id.back_30s).setOnClickListener(this);

		// seekbar
		mSeekBar = (SeekBar) findViewById(R.id.play_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);

		//controls linearlayout
		controls = (LinearLayout) findViewById(R.id.controls);


		// Establish default interface state
		ChromecastManager chromecast_manager = ChromecastManager.getInstance();
		// A connected Cast session starts the screen in Cast mode; otherwise the local full-screen
		// player starts.
		if (ChromecastManager.chromecast_available
				&& chromecast_manager.getConnectionStatus() == 1) {

			// The receiver is restarted from second 0 only when it has no video or a different
			// one; if it is already casting this video, playback continues and the listener fills
			// in its position.
			if (chromecast_manager.getCurrentYoutubeId() == null
					|| !chromecast_manager.getCurrentYoutubeId().equals(yt_id)) {
				updatePlayingBar(0, 0);
				ChromecastManager.sendCastPlay(yt_id, 0);
			}

			showCastMode(true);
		}
		else {
			startLocalPlayerFragmentAndHideCastMode();
		}

		//update seekbar timer
		startSeekbarUpdateHandler();
	}

	private void startLocalPlayerFragmentAndHideCastMode() {

		// When the controls are already hidden and landscape is already requested, local mode is
		// showing, so a repeated call, such as a second session-ended event, does nothing.
		if (controls.getVisibility() != View.GONE || getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			controls.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// close player arrow position
			ImageView player_close_btn = (ImageView) findViewById(R.id.close_player);
			player_close_btn.setImageResource(R.drawable.ic_action_back);

			// The first call initializes the fragment, and the video is loaded later in
			// onInitializationSuccess; later calls only reveal the existing player and resume it.
			if (player_fragment == null) {
				player_fragment = (YouTubePlayerFragment) getFragmentManager()
						.findFragmentById(R.id.player_fragment);
				player_fragment.initialize(
						getString(R.string.youtube_player_api_key), this);
			} else {
				if (youtube_player != null) {
					player_fragment.getView().setVisibility(View.VISIBLE);
					// Progress is in seconds, so progress 95 seeks to 95000 ms and local playback
					// picks up where Cast left off.
					youtube_player.seekToMillis(mSeekBar.getProgress() * 1000);
					// Stays paused if the Cast stream was paused.
					if (is_playing)
						youtube_player.play();
				}
			}

		}

	}

	private void pauseLocalPlayerFragmentAndShowCastMode(boolean show) {
		// A down-arrow icon marks Cast mode, and a back arrow marks local mode.
		ImageView player_close_btn = (ImageView) findViewById(R.id.close_player);
		player_close_btn.setImageResource(R.drawable.ic_expand_more);

		// pause player fragment if started
		if (player_fragment != null && youtube_player != null) {
			youtube_player.pause();
			// Converts the local position to seconds and passes duration 0, which moves the thumb
			// and hides the time labels until Cast reports a duration; for example, 125400 ms
			// becomes progress 125.
			updatePlayingBar(
					youtube_player.getCurrentTimeMillis() / 1000, 0);
		}

		if (show) {
			ChromecastManager.getInstance();
			// This must follow the updatePlayingBar call above, because it reads the seekbar to
			// start Cast at the local position.
			ChromecastManager.sendCastPlay(yt_id, mSeekBar.getProgress());
		}
		showCastMode(show);

	}

	private void showCastMode(boolean show) {
		// normal mode
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Undoes local mode: the window leaves full screen, the orientation becomes portrait, the
		// fragment is hidden and the controls are shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// hide fragment
		if (player_fragment != null)
			player_fragment.getView().setVisibility(View.GONE);
		controls.setVisibility(View.VISIBLE);
	}

	/**
	 * Both values are in seconds, like the seekbar; diff is the remaining time. For example, (42,
	 * 300) moves the thumb to 42 and labels 42 played and 258 remaining. A duration of 0 or less
	 * hides both labels, so (0, 0) resets the bar with no text.
	 */
	private void updatePlayingBar(int mCurrentTime, int mDuration) {
		int diff = mDuration - mCurrentTime;

		// texts
		TextView time_played = (TextView) findViewById(R.id.time_played);
		TextView time_remaining = (TextView) findViewById(R.id.time_remaining);
		if (mDuration > 0) {
			time_played.setVisibility(View.VISIBLE);
			time_remaining.setVisibility(View.VISIBLE);
		} else {
			time_played.setVisibility(View.INVISIBLE);
			time_remaining.setVisibility(View.INVISIBLE);
		}
		time_played
				.setText(UILApplication.getDateFromMillis(mCurrentTime));
		time_remaining.setText(UILApplication
				.getDateFromMillis(diff));

		// seekbar
		mSeekBar.setProgress(mCurrentTime);
		mSeekBar.refreshDrawableState();
	}

	private void startSeekbarUpdateHandler() {
		// The handler queue keeps the runnable alive, so it reaches the activity only through a
		// weak reference.
		final WeakReference<FullScreenPlayerActionBarActivity> activityRef = new WeakReference<>(this);
		seekbar_handler = new Handler();
		seekbar_handler_task = new Runnable() {
			@Override
			public void run() {
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				View play_btn = (View) activity.findViewById(R.id.player_pause);
				// A visible pause button means Cast is playing, so each tick adds one second
				// between Cast updates; for example, progress 41 of max 300 becomes 42. While
				// paused, the tick only reschedules itself.
				if (play_btn.getVisibility() == View.VISIBLE)
					activity.updatePlayingBar(activity.mSeekBar.getProgress() + 1,
							activity.mSeekBar.getMax());
				// cycle
				activity.seekbar_handler.postDelayed(this, 1000);
			}
		};
		// The first run happens at once, and each run posts the next one 1000 ms later until
		// onDestroy removes the callback.
		seekbar_handler_task.run();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
										YouTubePlayer youtubePlayer, boolean wasRestored) {

		// Stores the player so that mode switches can seek, pause and resume it; loadVideo starts
		// yt_id, and playback events come back to this activity to show or hide the action bar.
		youtube_player = youtubePlayer;

		// set options
		youtube_player.setShowFullscreenButton(false);

		// set listener
		youtube_player.setPlaybackEventListener(this);

		// play video
		youtube_player.loadVideo(yt_id);

	}

	@Override
	public void onResume() {
		super.onResume();
		final WeakReference<FullScreenPlayerActionBarActivity> activityRef = new WeakReference<>(this);
		ChromecastManager chromecast_manager = ChromecastManager.getInstance();
		// The listener is registered on each resume and removed in onPause, so Cast events reach
		// only a resumed activity.
		chromecast_manager.setListener(new ChromecastManagerListener() {

			@Override
			public void onSessionStarted() {
				super.onSessionStarted();
				// A session start hands playback from the local player to Cast at the current
				// seekbar second.
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				//request to play
				activity.pauseLocalPlayerFragmentAndShowCastMode(true);
			}

			@Override
			public void onSessionEnded() {
				super.onSessionEnded();
				// A session end returns playback to the local player at the last known second.
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				// on disconnect from chromecast return the player
				activity.startLocalPlayerFragmentAndHideCastMode();
			}

			@Override
			public void onContentPlaying(int streamPosition, int streamDuration) {
				super.onContentPlaying(streamPosition, streamDuration);
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				// The max is set before the progress, because SeekBar clamps the progress to the
				// current max.
				activity.mSeekBar.setMax(streamDuration);
				activity.updatePlayingBar(streamPosition, streamDuration);
				// buttons
				activity.findViewById(R.id.player_play).setVisibility(View.GONE);
				activity.findViewById(R.id.player_pause)
						.setVisibility(View.VISIBLE);
				// seekbar state
				activity.is_playing = true;
			}

			@Override
			public void onContentPaused(int position, int duration) {
				super.onContentPaused(position, duration);
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				activity.mSeekBar.setMax(duration);
				activity.updatePlayingBar(position, duration);
				// buttons
				activity.findViewById(R.id.player_play).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.player_pause)
						.setVisibility(View.GONE);
				// seekbar state
				activity.is_playing = false;
			}

			@Override
			public void onContentEnded() {
				super.onContentEnded();
				FullScreenPlayerActionBarActivity activity = activityRef.get();
				if (activity == null) return;
				// buttons
				activity.updatePlayingBar(0, 0);
				// The bar was reset to 0 above with its labels hidden, and the play button is
				// offered again.
				activity.findViewById(R.id.player_play).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.player_pause)
						.setVisibility(View.GONE);
				// seekbar state
				activity.is_playing = false;
			}
		});
	}

	@Override
	public void onPause() {

		//clean chromecast listener for this activity
		ChromecastManager.removeListener();

		// The listener is removed before super.onPause so that no Cast callback lands while the
		// activity is paused.
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With actionBar set to null, the YouTube playback callbacks below return early after
		// destruction.
		youtube_player = null;
		actionBar.setCustomView(null);
		actionBar = null;
		//stop seekbar handler
		seekbar_handler.removeCallbacks(seekbar_handler_task);
		// The ticker is stopped just above, before its fields are cleared, because a run that
		// still fired would read seekbar_handler.
		seekbar_handler_task = null;
		seekbar_handler = null;
	}

	/**
	 * The fragment declared in the layout, used here to retry initialization after the recovery
	 * dialog.
	 */
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerFragment) getFragmentManager().findFragmentById(
				R.id.player_fragment);
	}

	// YouTubePlayer.PlaybackEventListener interface implementation

	@Override
	public void onPaused() {
		// The action bar is hidden while the local video plays, and shown when it is paused or
		// stopped.
		if (actionBar == null) return;
		actionBar.show();
	}

	@Override
	public void onPlaying() {
		if (actionBar == null) return;
		actionBar.hide();
	}

	@Override
	public void onStopped() {
		if (actionBar == null) return;
		actionBar.show();
	}

	@Override
	public void onBuffering(boolean arg0) {
	}

	@Override
	public void onSeekTo(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// Close finishes with a slide-down animation; the other buttons only send commands to the
		// Cast device, and the screen updates when the listener reports the new state.
		switch (v.getId()) {
			case R.id.close_player:
				finish();
				// Any exception from the transition call is ignored, since finish has already been
				// requested.
				try {
					((Activity) v.getContext()).overridePendingTransition(
							R.anim.slide_in_down, R.anim.slide_out_down);
				} catch (Exception e) {
				}
				break;

			case R.id.player_play:
				// Resumes Cast from the second shown on the seekbar.
				ChromecastManager.sendCastPlay(yt_id,
						mSeekBar.getProgress());
				break;

			case R.id.player_pause:
				ChromecastManager.sendCastPause();
				break;

			case R.id.player_stop:
				ChromecastManager.sendCastStop();
				break;

			case R.id.back_30s:
				ChromecastManager.sendCastBack(30);
				break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Only user drags update the labels here; the setProgress calls in updatePlayingBar arrive
		// with fromUser false, which stops the two methods calling each other.
		if (fromUser)
			updatePlayingBar(progress, seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ChromecastManager.getInstance();
		// The seek is sent once, when the touch ends, rather than on each drag step.
		ChromecastManager.sendCastSeek(seekBar.getProgress());
	}

}
