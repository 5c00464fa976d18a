/*
 * Checks whether name lookups for an ad host are being redirected. It resolves a fixed ad host on
 * a background AsyncTask and reports the result to a listener on the main thread. execute stores
 * the listener before starting the task, so the callback always has a target. A loopback or
 * all-zero answer counts as a blocker, and a failed lookup does not.
 */
package com.evdaria.chromecastapps;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

class CheckAdsBlocker {
    private checkAdsBlockerListener listener;

    public CheckAdsBlocker() {
    }

    public void execute(checkAdsBlockerListener listener) {
        this.listener = listener;
        Check check = new Check();
        // Only the first argument is used, as uri[0] in checkAdBlocker.
        check.execute("a.admob.com");
    }

    private class Check extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... uri) {
            return checkAdBlocker(uri);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        // An ad host resolving to a loopback or null address means it is blocked
        protected Boolean checkAdBlocker(String... uri) {
            InetAddress ip = null;
            try {
                ip = InetAddress.getByName(uri[0]);
            } catch (UnknownHostException e) {
                // An unresolvable host, for example when offline, is reported as no blocker.
                return false;
            }
            return (
                "127.0.0.1".equals(ip.getHostAddress()) ||
                "0.0.0.0".equals(ip.getHostAddress()));
        }

        protected void handleResult(Boolean adBlockerFound) {
            // The Boolean is unboxed here, and checkAdBlocker only ever returns true or false.
            if (adBlockerFound) {
                listener.onAdBlockerFound();
            } else {
                listener.onAdBlockerNotFound();
            }
        }
    }
}
