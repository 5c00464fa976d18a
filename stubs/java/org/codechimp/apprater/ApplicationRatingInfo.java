// Stand-in for the AppRater library (not served here): the app's version, read from PackageManager.
package org.codechimp.apprater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationRatingInfo {
    private String versionName;
    private int versionCode;

    public static ApplicationRatingInfo createApplicationInfo(Context context) {
        ApplicationRatingInfo info = new ApplicationRatingInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.versionName = packageInfo.versionName;
            info.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppRater", "Package not found", e);
        }
        return info;
    }

    public String getApplicationVersionName() { return versionName; }
    public int getApplicationVersionCode() { return versionCode; }
}
