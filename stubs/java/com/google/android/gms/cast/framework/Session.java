// Stand-in for the Google Cast SDK (not served here): base of the sessions SessionManagerListener gets.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
