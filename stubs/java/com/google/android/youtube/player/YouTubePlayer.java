// Stand-in for the YouTube Android Player API (not served here): the player and its listeners.
package com.google.android.youtube.player;

/**
 * Declares only part of the real interface, which also has cueVideo, release and setPlayerStyle.
 */
public interface YouTubePlayer {
    void setShowFullscreenButton(boolean show);
    void setPlaybackEventListener(PlaybackEventListener listener);
    void loadVideo(String videoId);
    void play();
    void pause();
    void seekToMillis(int milliseconds);
    int getCurrentTimeMillis();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }
}
