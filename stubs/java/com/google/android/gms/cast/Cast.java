// Stand-in for the Google Cast SDK (not served here): the message callback of a custom channel.
package com.google.android.gms.cast;

public final class Cast {
    private Cast() {}

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
