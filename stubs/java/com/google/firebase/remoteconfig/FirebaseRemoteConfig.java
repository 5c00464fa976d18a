// Stand-in for Firebase Remote Config: keeps defaults and settings; there is no config server,
// so fetch completes unsuccessfully and nothing is ever activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings s) { settings = s; }

    public synchronized void setDefaults(Map<String, Object> values) { defaults.putAll(values); }

    public synchronized FirebaseRemoteConfigInfo getInfo() { return new FirebaseRemoteConfigInfo(settings); }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        task.setException(new Exception("no remote config server"));
        return task;
    }

    public boolean activateFetched() { return false; }
}
