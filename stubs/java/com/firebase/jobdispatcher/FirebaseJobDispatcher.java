// Stand-in for Firebase JobDispatcher: schedule starts the job's JobService at once, unless a job
// with the same tag is still pending and replaceCurrent is false.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) { context = driver.context; }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    public int schedule(Job job) {
        synchronized (JobService.PENDING) {
            if (JobService.PENDING.contains(job.tag) && !job.replaceCurrent) return SCHEDULE_RESULT_SUCCESS;
            JobService.PENDING.add(job.tag);
        }
        context.startService(new Intent(context, job.service).putExtra(JobService.EXTRA_TAG, job.tag));
        return SCHEDULE_RESULT_SUCCESS;
    }
}
