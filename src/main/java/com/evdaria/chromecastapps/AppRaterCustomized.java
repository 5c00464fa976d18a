package com.evdaria.chromecastapps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.codechimp.apprater.AppRater;
import org.codechimp.apprater.ApplicationRatingInfo;
import org.codechimp.apprater.GoogleMarket;
import org.codechimp.apprater.Market;

/**
 * Rate prompt logic. All settings are static, so they apply to the whole process and return to
 * their defaults when it restarts. Counters and flags persist in the "apprater" preferences file.
 */
public class AppRaterCustomized {

    /** Shared preferences variables **/
    public static final String PREF_DONT_SHOW_AGAIN		= "dontshowagain";
    public static final String PREF_REMIND_LATER		= "remindmelater";
    public static final String PREF_FIRST_LAUNCHED  	= "date_firstlaunch";
    public static final String PREF_LAUNCH_COUNT 		= "launch_count";
    public static final String PREF_APP_VERSION_NAME 	= "app_version_name";
    public static final String PREF_APP_VERSION_CODE 	= "app_version_code";
    /**
     * AppRatrCustomScreen opens this file by the same literal name, so the two must stay equal.
     */
    public static final String PREF_NAME 				= "apprater";

    /**
     * Set once the rate screen has been started in this process; nothing here clears it.
     */
    public static boolean hasBeenShowed = false;
    /** Default values for conditions before the rater is shown **/
    private static final int DAYS_UNTIL_PROMPT 				    = 3;
    private static final int LAUNCHES_UNTIL_PROMPT 			        = 7;
    /**
     * Used instead of the values passed to app_launched once "remind me later" was chosen. Not
     * final because the setters change them.
     */
    private static int DAYS_UNTIL_PROMPT_FOR_REMIND_LATER		= 3;
    private static int LAUNCHES_UNTIL_PROMPT_FOR_REMIND_LATER  	= 7;

    /** Default market, in this case, google play */
    private static Market market 				        = new GoogleMarket();

    /** Default values for version check **/
    private static boolean isVersionNameCheckEnabled 	= false;
    private static boolean isVersionCodeCheckEnabled	= false;

    /**Default theme settings **/
    private static boolean themeSet		                = false;
    private static boolean isDark	= false;

    /** Option to hide the no button **/
    private static boolean hideNoButton	= false;
    /** Whether the rater can be cancelled **/
    private static boolean isCancelable = true;

    /**
     * Enable version name checking, this means that the rater will be reseted when new version name shows up
     * Default value is false
     *
     * @param versionName true if version name check enabled - false if not
     */
    public static void setVersionNameCheckEnabled(boolean versionName){
        isVersionNameCheckEnabled = versionName;
    }

    /**
     * Enable version code checking, this means that the rater will be reseted when new version code shows up.
     * Version codes must be incremented on each new release of the app in your manifest file
     * Default value is false
     *
     * @param versionCode true if version code check enabled - false if not
     */
    public static void setVersionCodeCheckEnabled(boolean versionCode){
        isVersionCodeCheckEnabled = versionCode;
    }

    /**
     * Sets the number of days for the remindLater button
     *
     * @param days number of days
     */
    public static void setNumDaysForRemindLater(int days){
        DAYS_UNTIL_PROMPT_FOR_REMIND_LATER = days;
    }

    /**
     * Sets the number of launches for the remindLater button
     *
     * @param launches number of launches
     */
    public static void setNumLaunchesForRemindLater(int launches){
        LAUNCHES_UNTIL_PROMPT_FOR_REMIND_LATER = launches;
    }

    /**
     * Sets the visibility of the don't remindLater button
     *
     * @param hideNoButton true to hide - false to unhide
     */
    public static void setDontRemindButtonVisible(boolean hideNoButton) {
        AppRaterCustomized.hideNoButton = hideNoButton;
    }

    /**
     * Makes the dialog on cancelable or not
     *
     * @param isCancelable true to be cancelable - false to to not be cancelable
     */
    public static void setCancelable(boolean isCancelable) {
        AppRaterCustomized.isCancelable = isCancelable;
    }

    /**
     * Call this to have the rater increment launch count.
     * If the launch conditions were met, a prompt will show for the user to rate your app
     * Default values for days and launches conditions will be used
     *
     * @param mContext The current application context
     */
    public static void app_launched(Context mContext) {
        app_launched(mContext, DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT);
    }

    /**
     * Call this to have the rater increment launch count.
     * If the launch conditions were met, a prompt will show for the user to rate your app
     * The prompt will show everytime your defined conditions are met
     *
     * @param mContext The current application context
     * @param daysUntilPrompt Number of days from install to show first prompt
     * @param launchesUntilPrompt Number of launches from install to show first prompt
     * @param daysUntilPromptForRemindLater Number of days after "remind me later"
     * @param launchesUntilPromptForRemindLater Number of launches after "remind me later"
     */
    public static void app_launched(Context mContext, int daysUntilPrompt, int launchesUntilPrompt, int daysUntilPromptForRemindLater, int launchesUntilPromptForRemindLater) {
        setNumDaysForRemindLater(daysUntilPromptForRemindLater);
        setNumLaunchesForRemindLater(launchesUntilPromptForRemindLater);
        app_launched(mContext, daysUntilPrompt, launchesUntilPrompt);
    }

    /**
     * Call this to have the rater increment launch count.
     * If the launch conditions were met, a prompt will show for the user to rate your app
     * The prompt will show everytime your defined conditions are met except when "No, thanks" button is pressed
     *
     * @param mContext The current application context
     * @param daysUntilPrompt Number of days from install to show first prompt
     * @param launchesUntilPrompt Number of launches from install to show first prompt
     */
    public static void app_launched(Context mContext, int daysUntilPrompt, int launchesUntilPrompt) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        ApplicationRatingInfo applicationRatingInfo = ApplicationRatingInfo.createApplicationInfo(mContext);

        // A changed version name resets counters and flags and stores the new name. The stored
        // default "none" makes the first run with checking on reset too. resetData writes through
        // its own editor, so the two writes are applied separately.
        if(isVersionNameCheckEnabled && !applicationRatingInfo.getApplicationVersionName().equals(prefs.getString(PREF_APP_VERSION_NAME, "none"))){

            editor.putString(PREF_APP_VERSION_NAME, applicationRatingInfo.getApplicationVersionName());
            resetData(mContext);
            commitOrApply(editor);
        }

        // Same for the version code. The default of -1 makes the first run with checking on always
        // reset.
        if(isVersionCodeCheckEnabled && applicationRatingInfo.getApplicationVersionCode() != prefs.getInt(PREF_APP_VERSION_CODE, -1)){

            editor.putInt(PREF_APP_VERSION_CODE, applicationRatingInfo.getApplicationVersionCode());
            resetData(mContext);
            commitOrApply(editor);
        }

        // "Don't show again" stops everything, including launch counting.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return ;
        } else {
            // After "remind me later", these thresholds replace the values passed in.
            if(prefs.getBoolean(PREF_REMIND_LATER, false)){
                daysUntilPrompt = DAYS_UNTIL_PROMPT_FOR_REMIND_LATER;
                launchesUntilPrompt = LAUNCHES_UNTIL_PROMPT_FOR_REMIND_LATER;
            }
        }

        // Increment launch counter
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCHED, 0);
        // A stored 0 means no first launch was recorded yet, so the current time is stored.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
        }

        Log.d("apps_guides", "Ratr: System.currentTimeMillis "+System.currentTimeMillis());
        Log.d("apps_guides","Ratr: date_firstLaunch "+date_firstLaunch);
        Log.d("apps_guides","Ratr: days "+daysUntilPrompt);
        Log.d("apps_guides","Ratr: days * 24 * 60 * 60 * 1000: "+daysUntilPrompt * 24L * 60 * 60 * 1000);
        Log.d("apps_guides","Ratr: (System.currentTimeMillis() >= date_firstLaunch + (days * 24 * 60 * 60 * 1000)): "+(System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * 24L * 60 * 60 * 1000)));

        // Show the rater if conditions are met
        if (launchCount >= launchesUntilPrompt || System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * 24L * 60 * 60 * 1000)) {
            // showRateAlertDialog does not use the editor; the launch count is still written
            // below.
            showRateAlertDialog(mContext, editor);
        }
        // Writes the launch count, and the first-launch date if new, whether or not the screen was
        // shown.
        commitOrApply(editor);
    }

    /**
     * Asks user to rate the app now
     *
     * @param context The current application context
     */
    public static void showRateDialog(final Context context){
        // Shows the screen regardless of counters or flags.
        showRateAlertDialog(context, null);
    }

    /**
     * Launches the Market to rate the app now
     *
     * @param context The current application context
     */
    public static void rateNow(Context context){
        // If no app handles the market URI, the failure is only logged and the caller gets no
        // signal.
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", market.getMarketURI(context)));
        } catch (ActivityNotFoundException anfe) {
            Log.e(AppRater.class.getSimpleName(), "Market Intent not found");
        }
    }

    /**
     * Sets a custom market
     * Default value is {@link GoogleMarket}
     *
     * @param newMarket
     */
    public static void setMarket(Market newMarket){
        market = newMarket;
    }

    /**
     * Returns the current market
     *
     * @return market
     */
    public static Market getMarket(){
        return market;
    }

    /**
     * Set theme to DARK: affects rater dialog
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setDarkTheme(){
        isDark = true;
        themeSet  = true;
    }

    /**
     * Set theme to LIGHT: affects rater dialog
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setLightTheme(){
        isDark = false;
        themeSet = true;
    }

    @SuppressLint("NewApi")
    private static void showRateAlertDialog(final Context mContext, final SharedPreferences.Editor editor) {
        // The screen stores the user's choice in preferences itself. Started from the application
        // context, it needs a new task.
        Intent intent = new Intent(mContext, AppRatrCustomScreen.class);
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        hasBeenShowed = true;
    }

    /**
     * Used to commit changes on SharedPreference
     *
     * Uses internally apply or commit, depending on the version of android
     *
     * @param editor the current editor on SharedPreference
     */
    @SuppressLint("NewApi")
    public static void commitOrApply(SharedPreferences.Editor editor) {
        // apply() writes asynchronously and exists from API 9 on; commit() writes synchronously.
        if (Build.VERSION.SDK_INT > 8) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Resets all values on SharedPreference
     *
     * @param mContext current application context
     */
    public static void resetData(Context mContext){
        // This is a separate editor. A caller's editor that is applied later overwrites these keys
        // if it set the same ones.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
        editor.putBoolean(PREF_REMIND_LATER, false);
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        // Storing now restarts the day count from the reset.
        editor.putLong(PREF_FIRST_LAUNCHED, System.currentTimeMillis());
        commitOrApply(editor);
    }
}
