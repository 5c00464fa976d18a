// Stand-in for the YouTube Android Player API (not served here): a plain dark view; initialize hands the
// listener a player that keeps the video id, the playing state and the position, and tells its
// PlaybackEventListener.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xff111111);
        return view;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and always reports success; the real fragment can fail, for instance
        // without the YouTube app.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new Player(), false);
            }
        });
    }

    static class Player implements YouTubePlayer {
        private static final PlaybackEventListener NONE = new PlaybackEventListener() {
            public void onPlaying() {}
            public void onPaused() {}
            public void onStopped() {}
            public void onBuffering(boolean isBuffering) {}
            public void onSeekTo(int newPositionMillis) {}
        };
        private PlaybackEventListener listener = NONE;
        private String videoId;
        private boolean playing;
        private int position; // milliseconds at `since`
        private long since;

        /**
         * Does nothing here; the real player shows or hides its fullscreen button.
         */
        public void setShowFullscreenButton(boolean show) {}

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.listener = listener == null ? NONE : listener;
        }

        public void loadVideo(String videoId) {
            this.videoId = videoId;
            position = 0;
            playing = false;
            play();
        }

        public void play() {
            if (videoId == null || playing) return;
            since = SystemClock.uptimeMillis();
            playing = true;
            listener.onPlaying();
        }

        public void pause() {
            if (!playing) return;
            position = getCurrentTimeMillis();
            playing = false;
            listener.onPaused();
        }

        public void seekToMillis(int milliseconds) {
            position = Math.max(0, milliseconds);
            since = SystemClock.uptimeMillis();
            listener.onSeekTo(position);
        }

        public int getCurrentTimeMillis() {
            // Nothing ends playback here, so the position keeps growing past any video length.
            return playing ? position + (int) (SystemClock.uptimeMillis() - since) : position;
        }
    }
}
