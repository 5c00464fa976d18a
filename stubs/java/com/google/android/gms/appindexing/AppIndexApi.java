// Stand-in for Google App Indexing (not served here): records the actions that are started.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {
    public final List<Action> started = new ArrayList<>();

    public void start(GoogleApiClient client, Action action) {
        started.add(action);
        Log.d("AppIndex", "start " + action);
    }
}
