/*
 * Decides whether to show a full-screen ad before opening the posts screen, and always ends by
 * starting ScreenPosts and finishing itself. onCreate either marks the home interstitial as
 * already shown when ads are off, or runs an asynchronous ad-blocker check. If a blocker is found,
 * the user is forwarded at once. If none is found, an ad is requested after one second. onResume
 * forwards whenever that flag is set, and otherwise listens for loss of connectivity so the ad can
 * be skipped. Every delayed callback reaches the activity through a weak reference and checks
 * is_destroyed before acting.
 */
package com.evdaria.chromecastapps;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class LoadInterstitialActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * Created in loadAndShowInterstitialWithTimeout. Its pending timeout is cleared once the ad
     * loads or fails, so only one outcome forwards the user.
     */
    private Handler timeout_handler = null;
    private AdListener adlistener = null;
    private BroadcastReceiver check_internet_receiver = null;
    /**
     * Set only in onDestroy. Runnables and listeners check it so that work arriving after
     * destruction neither starts another screen nor finishes a dead activity.
     */
    private boolean is_destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_insterstitial);

        // When ads are off, the flag is set here so that the onResume following onCreate forwards
        // straight to the posts screen.
        if (!((UILApplication) getApplication()).areAdsEnabled()) {
            ((UILApplication) getApplication()).userAction("User_Case_No_first_ads_disabled", "");
            UILApplication.HOME_INTERSTITIAL_SHOWED = true;
        } else {
            // The ad-blocker check finishes asynchronously. The weak reference keeps the task from
            // holding the activity alive, and each callback returns early if the activity was
            // collected or destroyed.
            final WeakReference<LoadInterstitialActivity> activityRef = new WeakReference<>(this);
            CheckAdsBlocker fetchadblocker_task = new CheckAdsBlocker();
            fetchadblocker_task.execute(new checkAdsBlockerListener() {
                @Override
                public void onAdBlockerFound() {
                    super.onAdBlockerFound();
                    LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                    if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                        return;
                    }
                    ((UILApplication) loadinterstitialactivity.getApplication())
                            .userAction("User_Case_No_first_with_adblocker", "");
                    loadinterstitialactivity.startAppBehaviour();
                    loadinterstitialactivity.finish();
                }

                @Override
                public void onAdBlockerNotFound() {
                    super.onAdBlockerNotFound();
                    LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                    if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                        return;
                    }
                    ((UILApplication) loadinterstitialactivity.getApplication())
                            .userAction("User_Case_No_first_ads_enabled", "");
                    final WeakReference<LoadInterstitialActivity> secondActivityRef = new WeakReference<>(loadinterstitialactivity);
                    // Waits 1000 ms before requesting the ad. The runnable takes its own weak
                    // reference and repeats the destroyed check, because the activity may close
                    // during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadInterstitialActivity loadinterstitialactivity = secondActivityRef.get();
                            if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                                return;
                            }
                            loadinterstitialactivity.loadAndShowInterstitialWithTimeout();
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once the home interstitial counts as shown, nothing is left to do here, so every resume
        // forwards.
        if (UILApplication.HOME_INTERSTITIAL_SHOWED) {
            startAppBehaviour();
            finish();
        } else {
            final WeakReference<LoadInterstitialActivity> activityRef = new WeakReference<>(this);
            // The receiver is kept so onPause can unregister it. Only the no-internet callback
            // acts: it skips the ad flow and forwards.
            check_internet_receiver = CheckInternetBroadcast.registerCheckInternetReceiver(this, new CheckInternetListener() {
                @Override
                public void onInternetFound() {
                    super.onInternetFound();
                }

                @Override
                public void onInternetNotFound() {
                    super.onInternetNotFound();
                    LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                    if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                        return;
                    }
                    ((UILApplication) loadinterstitialactivity.getApplication())
                            .userAction("NoInternet_AvoidInterstitials", "");
                    loadinterstitialactivity.startAppBehaviour();
                    loadinterstitialactivity.finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so each resume registers a fresh receiver.
        if (check_internet_receiver != null) {
            CheckInternetBroadcast.unregisterCheckInternetReceiver(this, check_internet_receiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener and dropping the ad stop late SDK callbacks from reaching this
        // activity. is_destroyed then turns any pending runnable into a no-op.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
        if (adlistener != null) {
            adlistener = null;
        }
        is_destroyed = true;
        super.onDestroy();
    }

    private void startAppBehaviour() {
        // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start from it. FIRST_TIME is passed as false.
        Intent posts_intent = new Intent(getApplicationContext(), ScreenPosts.class);
        posts_intent.putExtra("FIRST_TIME", false);
        posts_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(posts_intent);
    }

    /**
     * Races the ad load against a 10000 ms timeout. Whichever of onAdLoaded, onAdFailedToLoad or
     * the timeout runs first decides the next step, and the first two cancel the timeout so it
     * cannot also forward.
     */
    private void loadAndShowInterstitialWithTimeout() {
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        final WeakReference<LoadInterstitialActivity> activityRef = new WeakReference<>(this);
        // A fixed ad unit id is used while a debugger is attached; otherwise the id comes from
        // resources.
        if (Debug.isDebuggerConnected()) {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        }
        adlistener = new AdListener() {
            @Override
            public void onAdLoaded() {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                    return;
                }
                // Code to be executed when an ad finishes loading.
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("loading_start_ad_loaded", "");
                // Clears the pending timeout before showing, so the user is not sent on while the
                // ad is on screen. Forwarding then waits for onAdClosed.
                loadinterstitialactivity.timeout_handler.removeCallbacksAndMessages(null);
                loadinterstitialactivity.mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                    return;
                }
                // Code to be executed when an ad request fails.
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("loading_start_ad_failed", "");
                // A failed load cancels the timeout and forwards right away instead of waiting out
                // the remaining seconds.
                loadinterstitialactivity.timeout_handler.removeCallbacksAndMessages(null);
                loadinterstitialactivity.startAppBehaviour();
                loadinterstitialactivity.finish();
            }

            @Override
            public void onAdOpened() {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                    return;
                }
                // Code to be executed when the ad is displayed.
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("Interstitial_Showed", "");
            }

            @Override
            public void onAdLeftApplication() {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                // This callback and onAdClosed check only for a collected reference, not for
                // is_destroyed.
                if (null == loadinterstitialactivity) {
                    return;
                }
                // Code to be executed when the user leaves the app through the ad.
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("Interstitial_Left_Application", "");
            }

            @Override
            public void onAdClosed() {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                if (null == loadinterstitialactivity) {
                    return;
                }
                // Code to be executed when the interstitial ad is closed.
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("Interstitial_Closed", "");
                // Closing a shown ad is the normal end of the ad path: it forwards and finishes.
                loadinterstitialactivity.startAppBehaviour();
                loadinterstitialactivity.finish();
            }
        };
        mInterstitialAd.setAdListener(adlistener);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        timeout_handler = new Handler();
        // After 10 seconds, if neither load outcome has cleared this runnable, the user is
        // forwarded without an ad. The load itself is not cancelled, but onDestroy later detaches
        // its listener.
        timeout_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadInterstitialActivity loadinterstitialactivity = activityRef.get();
                if (null == loadinterstitialactivity || loadinterstitialactivity.is_destroyed) {
                    return;
                }
                ((UILApplication) loadinterstitialactivity.getApplication())
                        .userAction("loading_start_ad_timeout", "");
                loadinterstitialactivity.startAppBehaviour();
                loadinterstitialactivity.finish();
            }
        }, 10000);
    }
}
