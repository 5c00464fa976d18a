/*
 * Runs the app's start screen. A first-time user, or one whose stored database source differs from
 * the current one, sees a three-page pager while the database file is fetched; a returning user or
 * an incoming link skips straight to preloading items. Progress is reported to an
 * OnBoardingContinueLock as separate steps (file in place, items preloaded, loading page shown,
 * interstitial loaded, failed or timed out), and each OnUpdate advances the progress bar by one.
 * When OnReleased fires, a loaded interstitial is shown and closing it calls finishOnboarding;
 * otherwise finishOnboarding runs at once. Async callbacks reach the activity through a
 * WeakReference so they do not keep it alive.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class OnboardingActivity extends FragmentActivity {

    /**
     * Only built in the first-run branch of onCreate; stays null for a returning user or a link
     * launch.
     */
    private FragmentStatePagerAdapter adapter;
    /**
     * Null outside the first-run branch and after onDestroy; the internet listener in onResume
     * uses that null to tell the two flows apart.
     */
    private ViewPager pager;

    private Button skip;
    private Button next;
    private LinearLayout navigation;

    /**
     * Set last in onDestroy; the download, preload and ad-loading callbacks check it and return
     * early so late results touch nothing.
     */
    private boolean is_destroyed = false;
    /**
     * Forwarded to ScreenPosts as the FIRST_TIME extra by openNextActivity.
     */
    private boolean is_first_execution;
    private Uri deep_link_uri;

    /**
     * Index of the third pager page, the blank OnboardingEmptyFragment; selecting it leads to
     * swipe_screen(1), which replaces the pager with the loading view.
     */
    static final int LOADING_PAGE = 2;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPreferences;

    /**
     * Set true by finishOnboarding and reset to false when preloading fails, so a failed run
     * repeats the tutorial on the next start.
     */
    public static final String TUTORIAL_WAS_SHOWED = "tutorial_was_showed";
    /**
     * Written only by finishOnboarding; onCreate needs it true, together with the tutorial flag,
     * to skip the pager.
     */
    public static final String NEW_DB_VERSION_DOWNLOADED = "new_db_version_downloaded";

    private AdListener adlistener;
    /**
     * Created in loadInterstitial, so it is null when ads are disabled; the ad-loaded and
     * ad-failed callbacks clear its pending timeout.
     */
    private Handler timeout_handler;
    /**
     * Registered in onResume and unregistered in onPause, so it only exists while the activity is
     * in the foreground.
     */
    private BroadcastReceiver check_internet_receiver;
    private OnBoardingContinueLock mOnBoardingContinueLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // A non-null value means the activity was opened from a link; that alone is enough to skip
        // the tutorial pages.
        deep_link_uri = getIntent().getData();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Boolean user_already_went_through_booting_screen = sharedPreferences.getBoolean(TUTORIAL_WAS_SHOWED, false);
        Boolean user_already_downloaded_latest_db = sharedPreferences.getBoolean(NEW_DB_VERSION_DOWNLOADED, false);
        // The default equals the current source, so a fresh install compares equal here and only
        // the two boolean flags force the tutorial; after the resource string changes, the stored
        // old value differs and the first-run branch runs.
        String last_downloaded_db = sharedPreferences.getString("downloaded_db", getString(R.string.downloadable_remote_db));
        String current_source_db = getString(R.string.downloadable_remote_db);

        // Get Firebase Analytics Instance
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //We dont want to show the skip and next button for the deep_links UI load
        skip = (Button)findViewById(R.id.skip);
        next = (Button)findViewById(R.id.next);
        navigation = (LinearLayout)findViewById(R.id.navigation);

        ProgressBar pb = (ProgressBar)findViewById(R.id.onboardingProgressBar);
        // With N steps the bar starts at 1 of N+1 for the initial step and fills after N calls to
        // OnUpdate.
        pb.setMax(OnBoardingContinueLock.ALL_STEPS_COUNT + 1); //+1 for the initial step
        pb.incrementProgressBy(1);

        mOnBoardingContinueLock = new OnBoardingContinueLock(new OnBoardingContinueLock.OnboardingContinueLockListener() {
            @Override
            public void OnReleased() {
                // mInterstitialAd is null when ads are disabled or after cancelInterstitial, for
                // example after the timeout, so those cases go straight to finishOnboarding.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()){
                    findViewById(R.id.white_over_layer).setVisibility(View.VISIBLE);
                    // Onboarding then finishes from onAdClosed instead of here.
                    mInterstitialAd.show();
                }else {
                    finishOnboarding();
                }
            }

            // Both arguments are ignored; every update moves the bar by exactly one.
            @Override
            public void OnUpdate(int active_locks, int process_progress) {
                ((ProgressBar)findViewById(R.id.onboardingProgressBar)).incrementProgressBy(1);
            }
        });


        //If it's not first time here, we ignore the Fragments with onboarding and show the loading screen directly
        if (
                (user_already_went_through_booting_screen && user_already_downloaded_latest_db && last_downloaded_db.equals(current_source_db))
                        || deep_link_uri != null) {

            // The pager is never created in this branch, so the navigation buttons are simply
            // hidden.
            skip.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);

            is_first_execution = false;

            if (deep_link_uri != null){

                String full_post_link = deep_link_uri.toString();

                // A link ending in "/post" becomes "/post/"; both the logged value and the extra
                // sent to ScreenFullPost carry the trailing slash.
                if (!full_post_link.endsWith("/")){
                    full_post_link = full_post_link + "/";
                }

                ((UILApplication)getApplication()).userAction("Deep_link_comming", full_post_link);

                Uri uri = Uri.parse(full_post_link);

                // A link whose path is empty or only "/" does not open a post and falls through to
                // the normal loading flow below.
                if (!uri.getPath().equals("") && !uri.getPath().equals("/")) {
                    Intent i = new Intent(getApplicationContext(), ScreenFullPost.class);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);

                    i.putExtra("link", full_post_link);

                    getApplication().startActivity(i);

                    // finish() does not return, so the steps below still run after ScreenFullPost
                    // is started.
                    finish();
                }
            }

            // The database is already on disk here, so the file step is reported done before
            // preloading, and the loading step is reported at once because no pager is shown.
            mOnBoardingContinueLock.setFileDownloaded();
            launchPreloadItems();
            mOnBoardingContinueLock.setLoadingScreenVisible();

        }else {

            //Delete the old database in case we had one and update flag of downloaded db
            if (!last_downloaded_db.equals(current_source_db)) {
                // The database name comes from the app metadata key "DATABASE"; the new file is
                // then written to the same path by the download.
                deleteDatabase(UILApplication.getMetadata(this, "DATABASE"));
            }

            ((UILApplication) getApplication()).userAction("First_time_visit", "");

            is_first_execution = true;

            // Started before the pager is built so the download runs while the user reads the
            // pages.
            launchDownloadDbAndPreloadItems();

            // Pages 0 and 1 are the tutorial screens and LOADING_PAGE the blank one; getCount of 3
            // keeps getItem from being asked for any index that would return null.
            adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    Fragment fragment = null;
                    switch (i) {
                        case 0:
                            fragment = new OnboardingFragment1();
                            break;
                        case 1:
                            fragment = new OnboardingFragment2();
                            break;
                        case LOADING_PAGE:
                            fragment = new OnboardingEmptyFragment();
                            break;

                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    return 3;
                }
            };

            pager = (ViewPager) findViewById(R.id.screenposts_pager);
            pager.setAdapter(adapter);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                //Called when the scroll state changes:
                //SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                //This method will be invoked when the current page is scrolled, either as part
                //of a programmatically initiated smooth scroll or a user initiated touch scroll.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                //This method will be invoked when a new page becomes selected.
                @Override
                public void onPageSelected(int position) {
                    // Maps page 1 to swipe_screen(0), which sets the button text to start, and
                    // page 2 to swipe_screen(1), which shows the loading screen; page 0 gives
                    // swipe_screen(-1), which just moves back to page 0.
                    swipe_screen(position - 1);
                }
            });
            navigation.setVisibility(View.VISIBLE);

        }

        // Without ads the interstitial step is reported finished right away, so the lock does not
        // wait for an ad that will never load.
        if (((UILApplication) getApplication()).areAdsEnabled()) {
            ((UILApplication) getApplication()).userAction("User_Case_No_first_ads_enabled", "");
            loadInterstitial();
        }else{
            ((UILApplication) getApplication()).userAction("User_Case_No_first_ads_disabled", "");
            mOnBoardingContinueLock.setInterstitialLoadingProcessFinished();
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the loading screen from any page.
                swipe_screen(1);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 0 this moves to page 1; from page 1 it opens the loading screen.
                swipe_screen(pager.getCurrentItem());
            }
        });

        final View v = findViewById(R.id.onboarding_main_relative);
        // The root layout fades in over 500 ms, overriding the duration in the animation resource;
        // the listener methods are empty.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);

        myFadeInAnimation.setDuration(500);

        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
        v.startAnimation(myFadeInAnimation);

    }

    /**
     * Passes each string of the forced_first_items array to updateAsNewArticle; it is called only
     * after a database download succeeds, from either source.
     */
    private void forceFirstItems(){
        String[] the_forced_items = getResources().getStringArray(R.array.forced_first_items);
        for (int i=0; i<the_forced_items.length; i++){
            String the_forced_item = the_forced_items[i];
            ((UILApplication) getApplication()).updateAsNewArticle(the_forced_item);
        }
    }

    /**
     * i is the pager index minus one: 0 sets the start label and falls to setCurrentItem(1), 1
     * switches to the loading screen, and any other value moves the pager to i+1.
     */
    private void swipe_screen(int i){
        //Set the Correct Text on the Next Button
        if (i==0) next.setText(getString(R.string.start));

        // if it is the loading screen we hide all the buttons.
        if (i==1) {
            // The pager becomes GONE here, which onResume's internet listener reads to keep the
            // buttons hidden from now on.
            mOnBoardingContinueLock.setLoadingScreenVisible();
            skip.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.GONE);
        }else{
            pager.setCurrentItem(i + 1, true);
        }
    }

    /**
     * Kept in a field so the failure callback can pass the same URL to the Firebase Storage
     * fallback.
     */
    private String source;
    private String destination;
    /**
     * Downloads the database from the URL in the downloadable_remote_db resource straight to the
     * app's database path; a failure hands the same URL to downloadDbFileFromFirebase.
     */
    private void launchDownloadDbAndPreloadItems() {

        source = getString(R.string.downloadable_remote_db);
        destination = this.getDatabasePath(UILApplication.getMetadata(getApplicationContext(), "DATABASE")).toString();
        final WeakReference<Activity> activityRef = new WeakReference<>((Activity) OnboardingActivity.this);

        DownloadFile download_task = new DownloadFile(source, destination);
        download_task.setListener(new DownloadFile.DownloadFileListener() {
            @Override
            public void onFailDownload() {
                //Download failed, fall back to Firebase Storage
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                Log.d("apps_guides", "Remote file downloading failure :(!");
                ((UILApplication) activity.getApplication()).userAction("Downloaded_db_from_server_failed", "");

                activity.downloadDbFileFromFirebase(activity.source);

            }

            @Override
            public void onSuccessDownload() {
                //Download success
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                Log.d("apps_guides", "Remote file downloading success!");
                ((UILApplication) activity.getApplication()).userAction("Downloaded_db_from_server_success", "");

                // Storing the current source name makes the next start's comparison in onCreate
                // match, so the pager is skipped once the flags are also set.
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .edit()
                        .putString("downloaded_db", activity.getString(R.string.downloadable_remote_db))
                        .apply();

                // The file step is reported before forcing items and preloading, both of which
                // read the new database.
                activity.mOnBoardingContinueLock.setFileDownloaded();
                // Now that we have the latest db version we can activate
                // the first block provided on the forced_first_items settings
                activity.forceFirstItems();

                // We check that we have enough items preloaded to continue
                activity.launchPreloadItems();
            }

        });

        download_task.startDownload();
    }


    /**
     * Runs PreloadItemsActivityTask; success reports the items step, failure clears the tutorial
     * flag and restarts the app through its launch intent.
     */
    private void launchPreloadItems(){
        final WeakReference<Activity> activityRef = new WeakReference<>((Activity) OnboardingActivity.this);

        PreloadItemsActivityTask preload_task = new PreloadItemsActivityTask((UILApplication) getApplicationContext(),
                new PreloadItemsActivityTask.PreloadItemsListener() {
            @Override
            public void onPreloadSuccessFinished() {
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }
                activity.mOnBoardingContinueLock.setItemsPreloaded();
            }

            @Override
            public void onPreloadFailFinished() {
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .edit()
                        .putBoolean(TUTORIAL_WAS_SHOWED, false)
                        .apply(); // We make sure it will reload the Onboarding when it's opened again

                // Launch intent of this app's own package; FLAG_ACTIVITY_CLEAR_TOP is added so it
                // replaces the existing activity stack.
                Intent mStartActivity = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(activity.getApplicationContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.getApplicationContext().startActivity(mStartActivity);
            }
        });

        /**
         * Now that we know we already have a database we are able to preload the appropiated
         * number of new posts items even after cold app opening.
         */
        preload_task.execute();

    }

    /**
     * Rebuilds the download as a Firebase Storage reference by appending the URL's path to the
     * firebase_bucket string, then writes the file to the database path.
     */
    private void downloadDbFileFromFirebase(String link){
        final WeakReference<Activity> activityRef = new WeakReference<>((Activity) OnboardingActivity.this);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        String path_file = null;
        try {
            path_file = new URL(link).getPath();
        } catch (MalformedURLException mue) {
            // path_file stays null
        }
        // Create a storage reference from our app
        StorageReference storageRef = storage.getReferenceFromUrl(getString(R.string.firebase_bucket) + path_file);
        // Create file on the local database location
        final File destination = new File(this.getDatabasePath(UILApplication.getMetadata(getApplicationContext(), "DATABASE")).toString());

        // mkdirs also returns false when the directory already exists, so this log line does not
        // by itself mean the write will fail.
        if(!new File(destination.getParent()).mkdirs()){
            Log.d("File_Dirs", "Result not expected creating dirs");
        }

        // On success the steps match the direct download: record the source, report the file step,
        // force first items, preload.
        storageRef.getFile(destination).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Local database file has been written
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }
                ((UILApplication) activity.getApplication()).userAction("Downloaded_db_from_Firebase_success", "");

                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .edit()
                        .putString("downloaded_db", activity.getString(R.string.downloadable_remote_db))
                        .apply();

                activity.mOnBoardingContinueLock.setFileDownloaded();
                // Now that we have the latest db version we can activate
                // the first block provided on the forced_first_items settings
                activity.forceFirstItems();

                // We check that we have enough items preloaded to continue
                activity.launchPreloadItems();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                ((UILApplication) activity.getApplication()).userAction("Downloaded_db_from_Firebase_error", "");

                Intent i = new Intent(activity.getApplicationContext(), InternetError.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra carries the string resource id as an int, not the text.
                i.putExtra("Error_msg", R.string.unexpected_download_error);
                activity.getApplicationContext().startActivity(i);

            }
        });
    }


    /**
     * Runs on every resume; the receiver registered here is removed again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((UILApplication)getApplication()).cancelNotifications();
        final WeakReference<Activity> activityRef = new WeakReference<>((Activity) OnboardingActivity.this);
        check_internet_receiver = CheckInternetBroadcast.registerCheckInternetReceiver(this, new CheckInternetListener() {
            @Override
            public void onInternetFound() {
                // The Internet has been found
                super.onInternetFound();
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                // In the returning-user or link flow the pager is null, so regaining the
                // connection changes nothing on screen.
                if (activity == null || activity.pager == null) {
                    return;
                }

                // Buttons come back only while the pager is still shown, that is, before the
                // loading screen replaced it.
                if (activity.pager != null && activity.pager.getVisibility() != View.GONE) {
                    findViewById(R.id.skip).setVisibility(View.VISIBLE);
                    findViewById(R.id.next).setVisibility(View.VISIBLE);

                }

                findViewById(R.id.internet_error_layout).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInternetNotFound() {
                // The Internet has been lost
                super.onInternetNotFound();

                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();

                // In the first-run flow a lost connection shows the error layout; otherwise the
                // interstitial step is reported finished so the lock does not wait for an ad.
                if (activity != null && activity.pager != null) {
                    findViewById(R.id.skip).setVisibility(View.INVISIBLE);
                    findViewById(R.id.next).setVisibility(View.INVISIBLE);
                    findViewById(R.id.internet_error_layout).setVisibility(View.VISIBLE);
                    ((UILApplication) activity.getApplication()).userAction("NoInternet_show_erroractivity", "");
                }else {
                    ((UILApplication) activity.getApplication()).userAction("NoInternet_AvoidInterstitials", "");
                    activity.mOnBoardingContinueLock.setInterstitialLoadingProcessFinished();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no connectivity callback arrives while paused.
        CheckInternetBroadcast.unregisterCheckInternetReceiver(this, check_internet_receiver);
        super.onPause();
    }

    /**
     * Drops view references and the ad, destroys the lock, and only then sets is_destroyed for
     * callbacks still in flight.
     */
    @Override
    protected void onDestroy() {
        //To prevent mem leaks
        pager = null;
        skip = null;
        next = null;
        navigation = null;
        cancelInterstitial();

        mOnBoardingContinueLock.destroy();
        mOnBoardingContinueLock = null;

        is_destroyed = true;
        super.onDestroy();
    }


    /**
     * Requests an interstitial with a 12-second timeout; whichever comes first, loaded, failed or
     * timed out, reports the interstitial step to the lock.
     */
    private void loadInterstitial() {
        final WeakReference<Activity> activityRef = new WeakReference<>((Activity) OnboardingActivity.this);
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // If we are debugging from inside the android studio we use the test code from Google.
        if (Debug.isDebuggerConnected()) {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        }

        adlistener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                ((UILApplication)activity.getApplication()).userAction("loading_start_ad_loaded", "");
                // A null token removes every pending message on this handler, which here is just
                // the timeout runnable.
                activity.timeout_handler.removeCallbacksAndMessages(null);
                activity.mOnBoardingContinueLock.setInterstitialLoadingProcessFinished();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }

                ((UILApplication)activity.getApplication()).userAction("loading_start_ad_failed", "");
                activity.timeout_handler.removeCallbacksAndMessages(null);
                activity.mOnBoardingContinueLock.setInterstitialLoadingProcessFinished();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ((UILApplication) activity.getApplication()).userAction("Interstitial_Showed", "");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ((UILApplication) activity.getApplication()).userAction("Interstitial_Left_Application", "");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ((UILApplication) activity.getApplication()).userAction("Interstitial_Closed", "");
                // Closing a shown interstitial is the path that ends onboarding when OnReleased
                // chose to show the ad.
                activity.finishOnboarding();
            }
        };
        mInterstitialAd.setAdListener(adlistener);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        timeout_handler = new Handler();
        // After 12000 ms, that is 12 s, without a load result the ad is dropped so OnReleased will
        // not show it.
        timeout_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final OnboardingActivity activity = (OnboardingActivity) activityRef.get();
                if (activity == null || activity.is_destroyed) {
                    return;
                }
                ((UILApplication) activity.getApplication()).userAction("loading_start_ad_timeout", "");
                activity.cancelInterstitial();
                activity.mOnBoardingContinueLock.setInterstitialLoadingProcessTimedOut();
            }
        }, 12000);

    }

    /**
     * Swapping in an empty AdListener keeps late ad callbacks from reaching this activity, and
     * nulling mInterstitialAd makes OnReleased skip the ad.
     */
    private void cancelInterstitial(){
        if (adlistener!=null){
            adlistener = null;
        }

        if (mInterstitialAd!=null){
            mInterstitialAd.setAdListener(new AdListener());
            mInterstitialAd = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context.
     */
    private void openNextActivity(){
        Intent intent = new Intent(getApplicationContext(), ScreenPosts.class);
        intent.putExtra("FIRST_TIME", is_first_execution);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * The next screen is started before the flags are saved, and finish() removes onboarding from
     * the back stack.
     */
    private void finishOnboarding(){
        openNextActivity();
        //By marking this Activity as shown now from now on Splash and Onboarding screens wont be shown
        SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        shared_prefs.edit().putBoolean(TUTORIAL_WAS_SHOWED, true).apply();
        //Now we mark that we have the latest Db Version
        shared_prefs.edit().putBoolean(NEW_DB_VERSION_DOWNLOADED, true).apply();
        finish();

    }

    /**
     * Subscribes to two topics built from the package name, for example package a.b with language
     * en gives a.b_en and a.b_NEW_POST_SUPPORTED.
     */
    private void loadFirebaseMessaging(){

        String the_topic = getPackageName() + "_" + getString(R.string.language);

        FirebaseMessaging.getInstance().subscribeToTopic(the_topic);

        the_topic = getPackageName() + "_NEW_POST_SUPPORTED";

        FirebaseMessaging.getInstance().subscribeToTopic(the_topic);

    }

    /**
     * Sets both defaults to "false", fetches with a 3600 s cache, and activates the fetched values
     * only when the fetch succeeds.
     */
    private void loadFirebaseConfig(){

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        HashMap<String, Object> map = new HashMap<>();

        map.put("suitecase_top_enabled", "false");
        map.put("onboarding_autostart", "false");
        remoteConfig.setDefaults(map);

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // With developer mode disabled just above, this branch is not taken and the one-hour
            // cache stays.
            cacheExpiration = 0;
        }

        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener((OnCompleteListener<Void>) task -> {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                });

    }



}
