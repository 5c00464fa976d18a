/*
 * Runs a background sync when a new-post push arrives. It fetches the notifications feed, stores
 * the articles through the application, and if the newest article is not yet checked it posts a
 * notification and marks it checked. onStartJob starts an AsyncTask and reports the result through
 * jobFinished, asking for a retry on failure. generateNotification creates the channel on Android
 * O and later, and builds the notification. It expects a context that is the UILApplication,
 * because it casts it for the notification id.
 */
package com.evdaria.chromecastapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarContext;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "Performing long running task in scheduled job");
        BlogPostsSync task = new BlogPostsSync(this, getString(R.string.main_notifications_feed)) {
            @Override
            protected void onPostExecute(Object o) {
                jobDone((Boolean) o);
            }

            // needsReschedule is the inverse of success, so a failed sync is retried and a
            // successful one is not.
            protected void jobDone(Boolean success) {
                // Notification's failure, should retry
                jobFinished(params, !success);
            }
        };
        task.execute(new Void[0]);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for the job to be rescheduled if it is stopped before finishing.
        return true;
    }

    /**
     * A static nested class, so it holds no reference to the service. The application is held
     * weakly, and a collected one makes the sync return false.
     */
    private static class BlogPostsSync extends AsyncTask{
        WeakReference<UILApplication> appRef;
        private String url;

        private BlogPostsSync(Context context, String loader_post_url){
            appRef = new WeakReference<>((UILApplication)context.getApplicationContext());
            url = loader_post_url;
        }

        @Override
        protected Boolean doInBackground(Object[] param){
            return syncPosts((Void[]) param);
        }

        /**
         * Returns true when the feed was handled or no URL was given, and false on any exception.
         * A page without a channel element also returns true, without notifying.
         */
        protected Boolean syncPosts(Void... params) {
            UILApplication app = appRef.get();
            if(null == app){
                return false;
            }

            List<AppArticle> app_articles = null;
            boolean result_article = false;
            try {
                if (url != null) {
                    Document doc = null;
                    try {
                        // Up to three attempts of 60 seconds each. The first two socket timeouts
                        // retry; the third propagates to the outer catch, and the sync returns
                        // false. Other I/O errors skip the retries.
                        doc = Jsoup.connect(url).timeout(60 * 1000).get();
                    } catch (SocketTimeoutException e) {
                        try {
                            doc = Jsoup.connect(url).timeout(60 * 1000).get();
                        } catch (SocketTimeoutException e2) {
                            doc = Jsoup.connect(url).timeout(60 * 1000).get();
                        }
                    }

                    // Only a page containing a channel element is treated as a feed. The returned
                    // list drives the notification below.
                    if (doc.toString().contains("<channel>")) {
                        app_articles = app.updateAppArticles(doc, false);
                        result_article = true;
                    }
                }
            } catch (SQLiteException sql_exception) {
                Crashlytics.logException(sql_exception);
                return false;
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("PostsFragment", e.toString());
                return false;
            }

            try {
                if (result_article) {
                    // The first article is taken as the newest. An empty list throws here, and the
                    // catch returns false.
                    AppArticle first_article = app_articles.get(0);
                    // checked prevents a second notification for the same article. It is set and
                    // saved even when notifications are turned off.
                    if (!first_article.checked) {
                        SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(app);
                        // Notifications default to on when the preference is unset, and
                        // ENABLE_PUSH_NOTIFICATIONS must hold the string true.
                        if (prefe.getBoolean("notifications", true) && UILApplication.ENABLE_PUSH_NOTIFICATIONS.equals("true")) {
                            Tracker mTracker = app.getTracker(UILApplication.TrackerName.APP_TRACKER);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Notifications")
                                    .setAction("Show")
                                    .setLabel(first_article.title)
                                    .build());
                            String title_notification = "";
                            String subtitle_notification = "";

                            // With no app title, the article title becomes the heading and
                            // see_more the text. Otherwise the app title is the heading, and the
                            // article title, or see_more if that is empty, is the text. Example:
                            // an empty appTitle and title X give heading X and text see_more.
                            if (first_article.appTitle.equals("")) {
                                title_notification = first_article.title;
                                subtitle_notification = app.getString(R.string.see_more);
                            } else {
                                title_notification = first_article.appTitle;

                                subtitle_notification = !first_article.title.equals("") ?
                                        first_article.title : app.getString(R.string.see_more);
                            }

                            generateNotification(app, subtitle_notification, title_notification, first_article.thumbnail, first_article.thumbnail);
                        }
                        first_article.checked = true;
                        // Reinitialises Sugar if its database was closed, so that save can write.
                        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
                            SugarContext.init(app);
                        }
                        first_article.save();
                    }
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("PostsLoader", e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * image_preview becomes the large icon and image_naught the expanded picture. Both loads get
     * R.drawable.family as a fallback resource.
     */
    public static void generateNotification(Context context, String subtitle, String title, String image_preview, String image_naught){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, OnboardingActivity.class);
        notificationIntent.putExtra("source", "push_notification");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras.
        // CLEAR_TOP with SINGLE_TOP reuses an OnboardingActivity already on top instead of
        // stacking another.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle bigPictureStyle = new  NotificationCompat.BigPictureStyle();
        String CHANNEL_ID = context.getPackageName() + "_our_channel";
        // Channels exist only from Android O. The id derives from the package name, so every call
        // targets the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notfications_channel_name);
            String description = context.getString(R.string.notfications_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{0, 250, 250, 250});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification local_notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                //Custom vibration settings. The first parameter is initial delay, the next one
                //vibration, pause, vibration, pause ...
                .setVibrate(new long[]{0, 250, 250, 250})

                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.app_icon_notifications)
                .setLargeIcon(UILApplication.getBitmapFromURL(context, image_preview, R.drawable.family))
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(intent)
                .addAction(R.drawable.ic_open_in_new_white_48dp,
                        context.getString(R.string.drawer_open) + " " + context.getString(R.string.app_name), intent)
                .setStyle(bigPictureStyle
                        .bigPicture(UILApplication.getBitmapFromURL(context, image_naught, R.drawable.family))
                        /** Overrides ContentTitle in the big form of the template. */
                        .setBigContentTitle(title)
                        /** Overrides ContentText in the big form of the template. */
                        .setSummaryText(subtitle))
                .setAutoCancel(true)
                .build();

        // Also sets auto-cancel on the built flags, so tapping removes the notification.
        local_notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id from the application makes each new notification replace the previous one
        // instead of stacking.
        notificationManager.notify(((UILApplication)context).NOTIFICATION_ID, local_notification);
    }
}
