// Stand-in for the Google Cast SDK (not served here): a session with the one stand-in device. The receiver
// app runs here too: it keeps the play state and answers the app's own text protocol (see ChromecastManager)
// on the callback registered for the namespace, posted on the main looper.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {
    // Nothing (messages, feed, database) tells the receiver how long a video is, so every stand-in video
    // lasts this many seconds.
    static final int DURATION = 300;

    private final CastDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private String namespace;
    private String videoId; // null: nothing loaded
    private boolean playing;
    private int position;   // seconds at `since`
    private long since;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            videoId = null;
            playing = false;
            reply("ENDED");
        }
    };

    CastSession(CastDevice device) {
        this.device = device;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        callbacks.remove(namespace);
    }

    public PendingResult sendMessage(final String namespace, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CastSession.this.namespace = namespace;
                reply(receive(message));
            }
        });
        return new PendingResult();
    }

    /** The receiver: PLAY|id|sec, PAUSE, RESUME, STOP, BACK|n, SEEK|n, CURRENTPLAYINGSTATUS. */
    private String receive(String message) {
        String[] m = message.split("\\|");
        handler.removeCallbacks(end);
        int now = playing ? position + (int) ((SystemClock.uptimeMillis() - since) / 1000) : position;
        switch (m[0]) {
            case "PLAY": videoId = m[1]; now = Integer.parseInt(m[2]); playing = true; break;
            case "PAUSE": playing = false; break;
            case "RESUME": playing = true; break;
            case "STOP": videoId = null; break;
            case "BACK": now -= Integer.parseInt(m[1]); break;
            case "SEEK": now = Integer.parseInt(m[1]); break;
        }
        position = Math.max(0, now);
        since = SystemClock.uptimeMillis();
        if (position >= DURATION) videoId = null;
        if (videoId == null) {
            playing = false;
            return "ENDED";
        }
        if (playing) handler.postDelayed(end, (DURATION - position) * 1000L);
        return (playing ? "PLAYING|" : "PAUSED|") + position + "|" + DURATION + "|" + videoId;
    }

    private void reply(String message) {
        Cast.MessageReceivedCallback callback = callbacks.get(namespace);
        if (callback != null) callback.onMessageReceived(device, namespace, message);
    }

    /** The session ended: the receiver stops and the channel closes. */
    void end() {
        handler.removeCallbacks(end);
        callbacks.clear();
    }

    /** The result of sendMessage: the receiver always takes the message. */
    public static class PendingResult {
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status(0));
        }
    }
}
