/*
 * Handles incoming push messages by their "label" data field. A new-post message schedules a
 * one-off background sync job, a remove-post message marks the given post as disabled, and any
 * other label is only logged. Messages without a label go no further than logging.
 */
package com.evdaria.chromecastapps;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Without a label the message is only logged.
        if (remoteMessage.getData().get("label") != null) {
            String label = remoteMessage.getData().get("label");
            Log.d(TAG, "Message Data Label: " + label);
            switch(label){
                case "NEW_POST":
                    ((UILApplication)getApplication()).userAction("New_Post_Notification_received", "");
                    // The job runs MyJobService once. The tag is the package name and
                    // replace-current is off, so a job already pending with that tag is kept
                    // instead of replaced, and bursts of messages do not stack syncs.
                    FirebaseJobDispatcher mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                    // Build the custom JOB
                    Job postsJob = mDispatcher.newJobBuilder()
                            // the JobService that will be called
                            .setService(MyJobService.class)
                            // uniquely identifies the job
                            .setTag(getPackageName())
                            // one-off job
                            .setRecurring(false)
                            // don't overwrite an existing job with the same tag
                            .setReplaceCurrent(false)
                            .build();

                    mDispatcher.schedule(postsJob);
                    break;
                case "REMOVE_POST":
                    // The guid is read from the same data map and passed on unchanged.
                    String post_guid = remoteMessage.getData().get("post_guid");
                    ((UILApplication)getApplication()).markAsDisabledArticle(post_guid);
                    break;
                default:
                    Log.d(TAG, "Label don't expected");
            }
        }
    }
}
