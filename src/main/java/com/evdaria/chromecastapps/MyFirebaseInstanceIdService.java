package com.evdaria.chromecastapps;

import android.os.Debug;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.GregorianCalendar;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceId";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated as well. Subscribes the device to its notification topics.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Raw timezone offset in whole hours
        int mGMTOffset = (new GregorianCalendar().getTimeZone().getRawOffset())/1000/60/60;

        // getRawOffset ignores daylight saving, and the division truncates toward zero. For
        // example, 3600000 ms gives 1 and the topic "<package>_mGMTOffset_1", while +5:30 gives 5.
        String fcmTopicPG = getPackageName() + "_mGMTOffset_" + Integer.toString(mGMTOffset);
        FirebaseMessaging.getInstance().subscribeToTopic(fcmTopicPG);

        // The debug topic is only joined if a debugger is attached when the token refreshes.
        if(Debug.isDebuggerConnected()){
            String fcmTopicTest = getPackageName() + "_debug_devices";
            FirebaseMessaging.getInstance().subscribeToTopic(fcmTopicTest);
        }

        String fcmTopicWPBID = "wordpress_blog_id_" + getString(R.string.wordpress_related_blog_id);
        FirebaseMessaging.getInstance().subscribeToTopic(fcmTopicWPBID);

        String fcmTopicLanguage = getPackageName() + "_" + getString(R.string.language);
        FirebaseMessaging.getInstance().subscribeToTopic(fcmTopicLanguage);

        String fcmTopicPSNP = getPackageName() + "_NEW_POST_SUPPORTED";
        FirebaseMessaging.getInstance().subscribeToTopic(fcmTopicPSNP);
    }

}
