package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private static final String TITLE = "Video: how to set up a Chromecast in five minutes";
    private Application app;
    private ActivityController<ScreenFullPost> post;

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    /** A returning user opens the video post and taps its play icon: the intent it starts. */
    private Intent openPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.returningUser(app);
        post = Robolectric.buildActivity(ScreenFullPost.class, new Intent(app, ScreenFullPost.class)
                .putExtra("link", "http://localhost:8765/how-to-set-up-chromecast-video/")).setup();
        post.get().findViewById(R.id.top_icon).performClick();
        Intent intent = shadowOf(post.get()).getNextStartedActivity();
        post.pause().stop();
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void videoPostPlaysLocally() throws Exception {
        Intent intent = openPlayer();
        assertEquals(FullScreenPlayerActionBarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CastSetup01", intent.getStringExtra("yt_id"));
        assertEquals(TITLE, intent.getStringExtra("post_title"));
        assertEquals("http://localhost:8765/images/how-to-set-up-chromecast-video.png", intent.getStringExtra("post_icon_url"));
        FullScreenPlayerActionBarActivity player = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, intent).setup().get();
        idle();
        // the stand-in player plays the id: the action bar hides over the landscape video, no cast controls
        assertFalse(player.getSupportActionBar().isShowing());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, shown(player.getWindow().getDecorView(), R.id.controls));
    }

    @Test
    public void castFromPlayerScreen() throws Exception {
        Intent intent = openPlayer();
        FullScreenPlayerActionBarActivity p = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, intent).setup().get();
        idle();
        // the Cast button opens the chooser; tapping the TV starts the session and the video plays there from 0
        tap(p, R.id.media_route_button);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        View root = p.getWindow().getDecorView();
        assertEquals(View.VISIBLE, shown(root, R.id.controls));
        assertEquals(View.VISIBLE, shown(root, R.id.player_pause));
        assertEquals(View.GONE, shown(root, R.id.player_play));
        assertEquals("00:00:00", Device.text(p, R.id.time_played));
        assertEquals("00:05:00", Device.text(p, R.id.time_remaining));
        // a drag on the seek bar seeks the TV, back 30 s goes back
        SeekBar bar = p.findViewById(R.id.play_seekbar);
        bar.setProgress(120);
        p.onStopTrackingTouch(bar);
        idle();
        assertEquals("00:02:00", Device.text(p, R.id.time_played));
        tap(p, R.id.back_30s);
        assertEquals("00:01:30", Device.text(p, R.id.time_played));
        assertEquals("00:03:30", Device.text(p, R.id.time_remaining));
        tap(p, R.id.player_pause);
        assertEquals(View.VISIBLE, shown(root, R.id.player_play));
        assertEquals(View.GONE, shown(root, R.id.player_pause));
        tap(p, R.id.player_play);
        assertEquals(View.VISIBLE, shown(root, R.id.player_pause));
        assertEquals("00:01:30", Device.text(p, R.id.time_played));
        tap(p, R.id.player_stop);
        assertEquals(View.VISIBLE, shown(root, R.id.player_play));
        assertEquals(View.INVISIBLE, shown(root, R.id.time_played));
        assertEquals(PlayingChromecastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the Cast button now opens the controller; stopping casting returns to the local player
        tap(p, R.id.media_route_button);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, shown(root, R.id.controls));
    }

    /** Hands what the app started (startService) to the running service, as the system does. */
    private Notification deliver(ServiceController<PlayingChromecastService> sc) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) sc.withIntent(i).startCommand(0, 2);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlayingChromecastService.NOTIFICATION_ID);
    }

    /** Taps a button of the notification's big view; answers that view after the service has run. */
    private View press(ServiceController<PlayingChromecastService> sc, int id) {
        deliver(sc).bigContentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        idle();
        return deliver(sc).bigContentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void miniControllerAndNotification() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CastContext.getSharedInstance(app).getSessionManager().startSession();
        // with a session the player sends the video to the TV; closing it shows the post with the mini controller
        ActivityController<FullScreenPlayerActionBarActivity> pc = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, openPlayer()).setup();
        tap(pc.get(), R.id.close_player);
        pc.pause().stop().destroy();
        post.restart().resume();
        ScreenFullPost a = post.get();
        View root = a.getWindow().getDecorView();
        // the manager replays the last status to the mini controller's new listener, before the TV answers
        assertEquals(View.VISIBLE, shown(root, R.id.minicontroller__layout));
        assertEquals(TITLE, Device.text(a, R.id.minicontroller_title));
        assertEquals(View.GONE, shown(root, R.id.minicontroller_resume));
        tap(a, R.id.minicontroller_pause);
        assertEquals(View.VISIBLE, shown(root, R.id.minicontroller_resume));
        assertEquals(View.GONE, shown(root, R.id.minicontroller_pause));
        tap(a, R.id.minicontroller_resume);
        assertEquals(View.VISIBLE, shown(root, R.id.minicontroller_pause));
        // the service the play started shows the playing notification
        Intent si = shadowOf(app).getNextStartedService();
        ServiceController<PlayingChromecastService> sc = Robolectric.buildService(PlayingChromecastService.class, si).create().startCommand(0, 1);
        Notification n = deliver(sc);
        assertEquals(TITLE, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Playing on your TV", n.extras.getString(Notification.EXTRA_TEXT));
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(TITLE, ((TextView) big.findViewById(R.id.expanded_playing_content_title)).getText().toString());
        assertEquals(View.GONE, shown(big, R.id.expanded_notification_playing_resume));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FullScreenPlayerActionBarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CastSetup01", open.getStringExtra("yt_id"));
        // its buttons drive the TV, and the mini controller and notification follow
        big = press(sc, R.id.expanded_notification_playing_pause);
        assertEquals(View.VISIBLE, shown(big, R.id.expanded_notification_playing_resume));
        assertEquals(View.VISIBLE, shown(root, R.id.minicontroller_resume));
        big = press(sc, R.id.expanded_notification_playing_resume);
        assertEquals(View.VISIBLE, shown(big, R.id.expanded_notification_playing_pause));
        assertEquals(View.VISIBLE, shown(root, R.id.minicontroller_pause));
        // 100 s later: back 30 s from the mini controller, then from the notification
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(100));
        tap(a, R.id.minicontroller_back_30s);
        press(sc, R.id.expanded_notification_playing_back30);
        // a listener set now gets the last status at once: playing at 40 of 300 s
        final int[] got = new int[2];
        ChromecastManager.getInstance().setListener(new ChromecastManagerListener() {
            @Override
            public void onContentPlaying(int progress, int duration) {
                got[0] = progress;
                got[1] = duration;
            }
        });
        assertArrayEquals(new int[]{40, 300}, got);
        // fold and unfold swap the big view's layout
        assertNotNull(press(sc, R.id.expanded_foldunfold).findViewById(R.id.collapsed_foldunfold));
        assertNotNull(press(sc, R.id.collapsed_foldunfold).findViewById(R.id.expanded_foldunfold));
        // back on the post (its mini controller listens again), stop from the notification ends the video
        post.pause().resume();
        press(sc, R.id.expanded_notification_playing_stop);
        assertEquals(View.GONE, shown(root, R.id.minicontroller__layout));
        assertEquals(PlayingChromecastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sessionEndedWhileNoScreenListensIsReplayedAsEnded() {
        app = RuntimeEnvironment.getApplication();
        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        sessions.startSession();
        ChromecastManager.sendCastPlay("CastSetup01", 0);
        idle();
        assertEquals(ChromecastManager.CONTENT_PLAYING, ChromecastManager.getInstance().getPlayingStatus());
        // the session ends while no screen listens: the next listener hears that the video ended
        ChromecastManager.removeListener();
        sessions.endCurrentSession(true);
        idle();
        final boolean[] ended = new boolean[1];
        ChromecastManager.getInstance().setListener(new ChromecastManagerListener() {
            @Override
            public void onContentEnded() {
                ended[0] = true;
            }
        });
        assertTrue(ended[0]);
    }

    @Test
    public void terminateWithoutPlayServices() throws Exception {
        // getInstance(Application) builds the manager without the cast setup when Play Services is missing
        Constructor<ChromecastManager> build = ChromecastManager.class.getDeclaredConstructor(Application.class);
        build.setAccessible(true);
        build.newInstance(RuntimeEnvironment.getApplication()).terminate();
        assertThrows(RuntimeException.class, ChromecastManager::getInstance);
    }

    @Test
    public void selectCastStoresChoice() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // without "don't ask again" the choice is answered but not kept
        SelectCast s = Robolectric.buildActivity(SelectCast.class).setup().get();
        tap(s, R.id.system_cast_button);
        assertTrue(s.isFinishing());
        assertEquals(SelectCast.CAST_SYSTEM_WAY, shadowOf(s).getResultCode());
        assertFalse(prefs.contains(SelectCast.CAST_WAY_OPTION_NAME));
        s = Robolectric.buildActivity(SelectCast.class).setup().get();
        tap(s, R.id.ask_again_cast);
        tap(s, R.id.app_cast_button);
        assertEquals(SelectCast.CAST_APP_WAY, shadowOf(s).getResultCode());
        assertEquals(SelectCast.CAST_APP_WAY, prefs.getInt(SelectCast.CAST_WAY_OPTION_NAME, 0));
        // the kept choice answers at once next time
        s = Robolectric.buildActivity(SelectCast.class).create().get();
        assertTrue(s.isFinishing());
        assertEquals(SelectCast.CAST_APP_WAY, shadowOf(s).getResultCode());
    }
}
