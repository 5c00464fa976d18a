// Stand-in for the Google Cast SDK (not served here): keeps the listeners and the session with the one
// stand-in device. The MediaRouteButton stand-in's dialogs start and end the session.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final CastDevice device = new CastDevice("Living Room TV");
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession session;
    private int sessions;
    int castState = CastState.NOT_CONNECTED;

    SessionManager() {}

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    /** Stand-in only: the device the chooser dialog lists. */
    public CastDevice getDevice() {
        return device;
    }

    /** Stand-in only: the chooser dialog picked the device. */
    public void startSession() {
        if (session != null) return;
        CastSession s = new CastSession(device);
        castState = CastState.CONNECTING;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionStarting(s);
        session = s;
        castState = CastState.CONNECTED;
        String id = "session-" + (++sessions);
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionStarted(s, id);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession s = session;
        if (s == null) return;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionEnding(s);
        s.end();
        session = null;
        castState = CastState.NOT_CONNECTED;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionEnded(s, 0);
    }
}
