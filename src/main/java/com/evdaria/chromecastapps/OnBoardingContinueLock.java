/*
 * Tracks the onboarding loading tasks and tells the listener about progress on each report. It
 * releases the listener once the screen is visible, the interstitial is finished, the file is
 * downloaded and the items are preloaded. Each setter sets its flag, increments current_step and
 * then calls checkRelease(). ALL_STEPS_COUNT gives the total that progress is reported against.
 */
package com.evdaria.chromecastapps;

import android.util.Log;

public class OnBoardingContinueLock {

    private boolean is_loading_screen_visible = false;
    private boolean is_insterstitial_loading_process_finished = false;
    public boolean is_file_downloaded = false;
    private boolean are_items_preloaded = false;

    // The current loading step
    private int current_step = 0;

    // The maximum number of steps here
    public static int ALL_STEPS_COUNT = 4;

    private OnboardingContinueLockListener listener;

    public OnBoardingContinueLock(OnboardingContinueLockListener lstn) {
        listener = lstn;
    }

    public void setLoadingScreenVisible() {
        Log.d("apps_guides", "Loading screen is visible");
        is_loading_screen_visible = true;
        current_step++;
        checkRelease();
    }

    public void setInterstitialLoadingProcessFinished() {
        Log.d("apps_guides", "Interstitial loading process set as done");
        is_insterstitial_loading_process_finished = true;
        current_step++;
        checkRelease();
    }

    /**
     * A timeout sets the same flag as a normal finish, so either outcome counts toward release.
     */
    public void setInterstitialLoadingProcessTimedOut() {
        Log.d("apps_guides", "Interstitial loading process set as Timedout");
        is_insterstitial_loading_process_finished = true;
        current_step++;
        checkRelease();
    }

    public void setFileDownloaded() {
        Log.d("apps_guides", "The required DB file is downloaded");
        is_file_downloaded = true;
        current_step++;
        checkRelease();
    }

    public void setItemsPreloaded() {
        Log.d("apps_guides", "The items has been preloaded");
        are_items_preloaded = true;
        current_step++;
        checkRelease();
    }

    private void checkRelease() {

        // current_step counts setter calls, not distinct flags. Calling a setter again, or calling
        // both interstitial setters, raises it past ALL_STEPS_COUNT.
        listener.OnUpdate(current_step, ALL_STEPS_COUNT);

        // Release depends only on the four flags and not on the step count. Every setter call made
        // while all four are true calls OnReleased again.
        if ( is_loading_screen_visible &&
             is_insterstitial_loading_process_finished &&
             is_file_downloaded &&
             are_items_preloaded) {
            Log.d("apps_guides", "Onboarding lock released!");
            listener.OnReleased();
        }
    }

    public void destroy() { listener = null; }

    public interface OnboardingContinueLockListener {
        public void OnReleased();
        public void OnUpdate(int current, int total);
    }

}
