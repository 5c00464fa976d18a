// Stand-in for the Google Cast SDK (not served here): the cast states CastContext.getCastState answers.
package com.google.android.gms.cast.framework;

public final class CastState {
    private CastState() {}

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;
}
