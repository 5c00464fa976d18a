/*
 * Polls internet reachability every 5 seconds from a single shared instance and broadcasts status
 * changes as app-scoped intents. getInstance creates the instance and starts the timer. Each timer
 * tick starts an AsyncCheck, which makes an HTTP request in the background and then smooths out
 * the result in handleResult on the main thread. Activities subscribe through
 * registerCheckInternetReceiver, which also reports the current state at once, and they pass the
 * returned receiver back to unregisterCheckInternetReceiver. IsConnected reads the shared
 * instance, so getInstance must run before it; terminate stops the timer and clears the instance.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

//The class CheckInternetBroadcast monitorizes the internet connection in background
class CheckInternetBroadcast {
    private Application context;
    /**
     * This is how many results in a row must disagree with is_connected before it flips; at 2 with
     * a 5 s period, a change is reported after about two checks.
     */
    private static final Integer MAX_CONTINUED_ERRORS = 2;
    private int errors_counter = 0;
    private static CheckInternetBroadcast instance;
    private boolean checker_started = false;
    /**
     * Starts as true, so the state reported before any check has finished is online.
     */
    private boolean is_connected = true;
    private CheckInternetListener listener;
    private Timer timer;
    public static final String INTERNET_CONNECTION_TAG = "internet_connection";
    public static final String NEW_STATUS = "new_status";

    private CheckInternetBroadcast(Application context) {
        super();
        this.context = context;
    }
    
    public static CheckInternetBroadcast getInstance(Application context) {
        if (instance == null)
        {
            instance = new CheckInternetBroadcast(context);
            // Only the first call creates the instance and starts polling; later calls return the
            // same instance.
            instance.startCheckTimer();
        }
        return instance;
    }

    public static boolean IsConnected() {
        return instance.is_connected;
    }

    public void startCheckTimer() {
        // This check runs at once, and the timer, which has a delay of 0, runs another straight
        // away. The null guard stops a second Timer from being made if this is called again.
        new AsyncCheck().execute();
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 0, 5000);
        }
    }

    private class AsyncCheck extends AsyncTask<String, String, Boolean> {
        /**
         * These fields are set when the AsyncCheck is constructed, on the calling or timer thread.
         * If there is no active network, info is null and the HTTP check is skipped, giving false.
         */
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            return checkConnection(uri);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected Boolean checkConnection(String... uri) {
            if (info != null) {
                //Initialize a test connection and validate response from a known url
                try {
                    // The check needs status 204 with zero content length, so any other reply,
                    // such as a login page served instead, counts as offline.
                    HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                    urlc.setRequestProperty("User-Agent", "Android");
                    urlc.setRequestProperty("Connection", "close");
                    // 1.5 s connect and read timeouts.
                    urlc.setConnectTimeout(1500);
                    urlc.setReadTimeout(1500);
                    urlc.connect();
                    try {
                        return (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0);
                    } finally {
                        urlc.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception, including a 1.5 s timeout, falls through to return false.
                    Log.e("InternetValidation", "Error checking internet connection", e);
                }
            }
            return false;
        }

        // The status only changes after MAX_CONTINUED_ERRORS consecutive differing results
        protected void handleResult(Boolean connected) {
            // Example: with is_connected true, the results false and false take the counter to 1
            // and then 2, which flips the state and broadcasts. The results false, true, false
            // reach only 1, drop back to 0, then reach 1 again, so nothing changes.
            if (connected != is_connected) {
                errors_counter ++;
                if(errors_counter == MAX_CONTINUED_ERRORS)
                {
                    is_connected = connected;
                    errors_counter = 0;
                    Intent internetStatusIntent = new Intent();
                    // The action is the package name plus the tag, built the same way as the
                    // filter in registerCheckInternetReceiver so that the two match.
                    internetStatusIntent.setAction(context.getPackageName() + CheckInternetBroadcast.INTERNET_CONNECTION_TAG);
                    internetStatusIntent.putExtra(CheckInternetBroadcast.NEW_STATUS , connected);
                    // A RuntimeException from sending is caught and ignored, and is_connected has
                    // already been updated by then.
                    try{
                    context.sendBroadcast(internetStatusIntent);
                    }
                    catch (RuntimeException e) {
                    }
                }
            } else {
                // A result that matches the current state ends the run, so only consecutive
                // disagreements count.
                errors_counter = 0;
            }
        }
    }

    /**
     * The task is created once per instance, and a TimerTask can be scheduled only once, so
     * startCheckTimer creates the Timer only when timer is null.
     */
    private TimerTask timerTask = new TimerTask() {
        public void run() {
            Log.v("checkinternet", "timer task");
            new AsyncCheck().execute();

        }
    };

    public static BroadcastReceiver registerCheckInternetReceiver(final Activity mainActivity, final CheckInternetListener listener) {
        BroadcastReceiver mCheckInternetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, the status is read as connected.
                if (intent.getBooleanExtra(CheckInternetBroadcast.NEW_STATUS , true)) {
                    listener.onInternetFound();
                }
                else {
                    listener.onInternetNotFound();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mainActivity.getPackageName() + CheckInternetBroadcast.INTERNET_CONNECTION_TAG);
        // The caller must keep the returned receiver and later pass it to
        // unregisterCheckInternetReceiver.
        mainActivity.registerReceiver(mCheckInternetReceiver, intentFilter);

        // The listener gets the current status at once instead of waiting for the next change.
        if(CheckInternetBroadcast.IsConnected()) {
            listener.onInternetFound();
        } else {
            listener.onInternetNotFound();
        }
        return mCheckInternetReceiver;
    }

    public static void unregisterCheckInternetReceiver(Activity mainActivity, BroadcastReceiver mCheckInternetReceiver) {
        mainActivity.unregisterReceiver(mCheckInternetReceiver);
    }
    
    public void terminate() {
    	//Prevent leaks
    	this.listener = null;
    	// Cancelling stops future ticks, but a check that has already started can still finish and
    	// broadcast.
    	this.timer.cancel();
    	// After this, the next getInstance call builds a new instance with its own timer.
    	instance = null;
    }
}
