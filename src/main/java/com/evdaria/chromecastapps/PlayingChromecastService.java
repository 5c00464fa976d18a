/*
 * Keeps a foreground media notification in step with a Chromecast session and turns its buttons
 * back into cast commands. Each button is a PendingIntent that restarts this same service with an
 * action string. onStartCommand maps that action to a code, then either forwards it to
 * ChromecastManager or redraws the notification. A start with no action carries either the video
 * data in extras or a "command" extra that only flips the play/pause button. The fields yt_id,
 * post_icon_url, post_title, folded and is_playing persist between starts, so redraws and the
 * tap-through intent reuse the last video.
 */
package com.evdaria.chromecastapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

public class PlayingChromecastService extends Service {
    /**
     * The last video's data, set only by a start that has no action and no "command" extra; until
     * that happens, redraws and the tap-through intent see null.
     */
    private String yt_id;
    private String post_icon_url;
    private String post_title;
    /**
     * folded chooses whether the big notification layout is the collapsed or the expanded one.
     * is_playing mirrors the last value passed to playingNotification, so fold and unfold redraws
     * keep the right button.
     */
    private boolean folded = false;
    private boolean is_playing = false;

    /**
     * Action strings put on the notification button intents and matched in onStartCommand; PAUSE
     * and RESUME are also the only values acted on in the "command" extra.
     */
    public static final String PAUSE =  "pause";
    public static final String FOLD = "fold";
    public static final String UNFOLD = "unfold";
    public static final String STOP = "stop";
    public static final String RESUME = "resume";
    public static final String BACK30 = "back30";


    /**
     * Fixed id passed to startForeground, so every redraw replaces the same notification instead
     * of adding another.
     */
    public static final int NOTIFICATION_ID = 8888;

    IBinder mBinder;

    public PlayingChromecastService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * There are three entry paths: an action from a notification button, extras from inside the
     * app with no action, or a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The first switch turns the action into a code and the second acts on it. An unknown
        // action gets -1, which no case matches, so it is ignored. Codes 0 to 3 only send to the
        // cast device and leave the notification unchanged here.
        int command;
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case PAUSE:
                        command = 0;
                        break;
                    case RESUME:
                        command = 1;
                        break;
                     case STOP:
                         command = 2;
                         break;
                    case BACK30:
                        command = 3;
                        break;
                    case FOLD:
                        command = 4;
                        break;
                    case UNFOLD:
                        command = 5;
                        break;
                    default:
                        command = -1;
                 }
                switch (command){
                    case 0: ChromecastManager.sendCastPause();
                        break;
                    case 1: ChromecastManager.sendCastResume();
                        break;
                     case 2: ChromecastManager.sendCastStop();
                         break;
                     case 3: ChromecastManager.sendCastBack(30);
                        break;
                    // Fold and unfold redraw with the stored title, icon and is_playing, so only
                    // the big layout changes. Example: while paused, FOLD sets folded = true and
                    // redraws with is_playing still false, so the resume button stays shown.
                    case 4:
                        folded = true;
                        playingNotification(getString(R.string.playing_chromecast), post_title, post_icon_url, is_playing);
                        break;
                    case 5:
                        folded = false;
                        playingNotification(getString(R.string.playing_chromecast), post_title, post_icon_url, is_playing);
                        break;
                }
            } else {
                // With no action, the intent did not come from a notification button.
                Bundle extras = intent.getExtras();
                String external_command = extras.getString("command");
                // Without a "command" extra this is a new video: its data is stored and the
                // notification is drawn in the playing state.
                if (external_command == null) {

                    this.yt_id = extras.getString("yt_id");
                    this.post_icon_url = extras.getString("post_icon_url");
                    this.post_title = extras.getString("post_title");

                    playingNotification(getString(R.string.playing_chromecast), post_title, post_icon_url, true);
                } else {
                    // A "command" extra only redraws the buttons for the given state and sends
                    // nothing to the cast device; values other than PAUSE and RESUME are ignored.
                    switch (external_command) {
                        case PAUSE:
                            playingNotification(getString(R.string.playing_chromecast), post_title, post_icon_url, false);
                            break;
                        case RESUME:
                            playingNotification(getString(R.string.playing_chromecast), post_title, post_icon_url, true);
                            break;
                    }
                }
            }
        } else {
            // A null intent arrives when the system restarts the service; nothing is drawn here,
            // and requestCurrentPlayingStatus is called instead.
            ChromecastManager.getInstance().requestCurrentPlayingStatus();
        }
        // The base class picks the restart mode, normally START_STICKY, which is what lets a null
        // intent reach the branch above.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Builds both custom layouts and posts them as the foreground notification, recording playing
     * into is_playing for later fold and unfold redraws. The title and icon_url parameters feed
     * the views, while the tap-through intent always uses the stored fields.
     */
    private void playingNotification(String text, String title, String icon_url, Boolean playing){

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        // Tapping the notification body opens the full-screen player with the stored video.
        // SINGLE_TOP with CLEAR_TOP reuses an existing player at the top instead of stacking
        // another.
        Intent intent = new Intent(this, FullScreenPlayerActionBarActivity.class);
        intent.putExtra("yt_id", this.yt_id);
        intent.putExtra("post_icon_url", this.post_icon_url);
        intent.putExtra("post_title", this.post_title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a tap
        // opens the latest video rather than the first one posted.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String our_channel = getPackageName() + "_notif_play_our_channel";


        // All six service intents use request code 0, but PendingIntent matching also compares
        // actions, so each button gets its own PendingIntent instead of sharing one.
        Intent pauseCastIntent = new Intent(this, PlayingChromecastService.class);
        pauseCastIntent.setAction(PlayingChromecastService.PAUSE);
        PendingIntent pauseCastPendingIntent = PendingIntent.getService(this, 0, pauseCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopCastIntent = new Intent(this, PlayingChromecastService.class);
        stopCastIntent.setAction(PlayingChromecastService.STOP);
        PendingIntent stopCastPendingIntent = PendingIntent.getService(this, 0, stopCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent resumeCastIntent = new Intent(this, PlayingChromecastService.class);
        resumeCastIntent.setAction(PlayingChromecastService.RESUME);
        PendingIntent resumeCastPendingIntent = PendingIntent.getService(this, 0, resumeCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent back30CastIntent = new Intent(this, PlayingChromecastService.class);
        back30CastIntent.setAction(PlayingChromecastService.BACK30);
        PendingIntent back30CastPendingIntent = PendingIntent.getService(this, 0, back30CastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent foldCastIntent = new Intent(this, PlayingChromecastService.class);
        foldCastIntent.setAction(PlayingChromecastService.FOLD);
        PendingIntent foldCastPendingIntent = PendingIntent.getService(this, 0, foldCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent unfoldCastIntent = new Intent(this, PlayingChromecastService.class);
        unfoldCastIntent.setAction(PlayingChromecastService.UNFOLD);
        PendingIntent unfoldCastPendingIntent = PendingIntent.getService(this, 0, unfoldCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);



        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists makes no duplicate, so redoing it on each redraw adds nothing; LOW importance
        // posts without sound.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new
                    NotificationChannel(our_channel, getString(R.string.notfications_channel_name), NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            notificationChannel.setDescription(getString(R.string.playing_notification_channel_description));

            notificationChannel.enableLights(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Expanded layout: its fold button sends FOLD, and it has a stop button that the collapsed
        // layout lacks.
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.playing_notification_expanded);
        // The bitmap comes from UILApplication.getBitmapFromURL with R.drawable.family passed
        // alongside the URL. It is called once per layout, so each redraw makes two calls.
        expandedView.setImageViewBitmap(R.id.expanded_playing_thumb,UILApplication.getBitmapFromURL(this, icon_url, R.drawable.family));
        expandedView.setTextViewText(R.id.expanded_playing_content_title, title);
        expandedView.setTextViewText(R.id.expanded_playing_content_text, text);
        expandedView.setOnClickPendingIntent(R.id.expanded_notification_playing_resume, resumeCastPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.expanded_notification_playing_pause, pauseCastPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.expanded_notification_playing_stop, stopCastPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.expanded_notification_playing_back30, back30CastPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.expanded_foldunfold, foldCastPendingIntent);


        // Exactly one of resume and pause is visible, and GONE removes the hidden one from the
        // row. Example: playing true shows pause and sets is_playing to true.
        if (playing) {
            is_playing = true;
            expandedView.setViewVisibility(R.id.expanded_notification_playing_resume, View.GONE);
            expandedView.setViewVisibility(R.id.expanded_notification_playing_pause, View.VISIBLE);
        } else {
            is_playing = false;
            expandedView.setViewVisibility(R.id.expanded_notification_playing_resume, View.VISIBLE);
            expandedView.setViewVisibility(R.id.expanded_notification_playing_pause, View.GONE);
        }





        // Collapsed layout: it has no stop button, and its fold button sends UNFOLD.
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.playing_notification_collapsed);
        collapsedView.setImageViewBitmap(R.id.collapsed_playing_thumb,UILApplication.getBitmapFromURL(this, icon_url, R.drawable.family));
        collapsedView.setTextViewText(R.id.collapsed_playing_content_title, title);
        collapsedView.setTextViewText(R.id.collapsed_playing_content_text, text);
        collapsedView.setOnClickPendingIntent(R.id.collapsed_notification_playing_resume, resumeCastPendingIntent);
        collapsedView.setOnClickPendingIntent(R.id.collapsed_notification_playing_pause, pauseCastPendingIntent);
        collapsedView.setOnClickPendingIntent(R.id.collapsed_notification_playing_back30, back30CastPendingIntent);
        collapsedView.setOnClickPendingIntent(R.id.collapsed_foldunfold, unfoldCastPendingIntent);

        if (playing) {
            collapsedView.setViewVisibility(R.id.collapsed_notification_playing_resume, View.GONE);
            collapsedView.setViewVisibility(R.id.collapsed_notification_playing_pause, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.collapsed_notification_playing_resume, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.collapsed_notification_playing_pause, View.GONE);
        }


        // The collapsed view is always the small content view; folded decides whether the big view
        // repeats it or uses the expanded one.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, our_channel)
                        .setSmallIcon(R.drawable.app_icon_notifications)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setCustomContentView(collapsedView);

        if (folded){
            mBuilder.setCustomBigContentView(collapsedView);

        } else {
            mBuilder.setCustomBigContentView(expandedView);
        }

        // FLAG_FOREGROUND_SERVICE is added by hand. startForeground both posts the notification
        // and keeps the service in the foreground.
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        startForeground(NOTIFICATION_ID, notification);
    }



}
