// Stand-in for the Google Cast SDK (not served here): one shared instance per application, holding the
// SessionManager of the one stand-in device.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final Context app;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context app) {
        this.app = app;
    }

    public static CastContext getSharedInstance(Context context) {
        // A new Application (a new app run) gets a new instance, with no session.
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new CastContext(app);
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return sessionManager.castState;
    }
}
