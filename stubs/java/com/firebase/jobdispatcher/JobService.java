// Stand-in for Firebase JobDispatcher's JobService: a Service whose start runs onStartJob with
// the tag from the intent; the job stays pending until onStartJob returns false or jobFinished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final Set<String> PENDING = new HashSet<>();

    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters params = new JobParameters(intent == null ? null : intent.getStringExtra(EXTRA_TAG), startId);
        if (!onStartJob(params)) jobFinished(params, false);
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        Log.d("JobService", "jobFinished " + params.getTag() + " needsReschedule=" + needsReschedule);
        synchronized (PENDING) {
            PENDING.remove(params.getTag());
        }
        stopSelf(params.startId);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
