/*
 * Drives the app's Firebase services under Robolectric by starting them with the intents FCM would
 * send. It then checks what they leave in the app's article store, the notification manager and
 * the log. push starts the messaging service with a topic message. newPostJob follows a NEW_POST
 * push into the job service it schedules and waits for that job to stop itself. Token refresh is
 * checked only through the topic subscriptions logged under the FirebaseMessaging tag, and the
 * local server must answer once before any test runs.
 */
package com.evdaria.chromecastapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16: pushes and token refresh reach the app's Firebase services as FCM delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application for each test, cast to the app's own class so the tests can read
     * its article lists.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    private void push(String label, String guid) {
        // The extras mimic a topic message: sender /topics/test and the label that selects what
        // the service does.
        Intent intent = new Intent(FirebaseMessagingService.ACTION).putExtra("from", "/topics/test").putExtra("label", label);
        // REMOVE_POST carries the post's guid; NEW_POST is sent without one.
        if (guid != null) intent.putExtra("post_guid", guid);
        // startCommand(0, 1) delivers the intent with no flags and start id 1, right after create,
        // as the system would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** NEW_POST schedules the job; runs the service the dispatcher started until it finishes. */
    private void newPostJob() throws Exception {
        push("NEW_POST", null);
        // The push itself does no sync: the next service started on the application must be
        // MyJobService, and it is run by hand below.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        Service service = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        // The assertion fails if the job never calls stopSelf within the limit of 600 given to
        // Device.settle.
        assertTrue(Device.settle(() -> shadowOf(service).isStoppedBySelf(), 600));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JobService");
        // Only the last JobService log line counts, and it must end in needsReschedule=false.
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("needsReschedule=false"));
    }

    @Test
    public void newPostSyncsFeedAndNotifiesNewestUnchecked() throws Exception {
        newPostJob();
        // The first sync stores five articles and shows exactly one notification, for the newest
        // one.
        assertEquals(5, app.getArticlesByCategory("all").size());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Cast Player", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Cast Player: play your own videos on the TV", shadowOf(shown.get(0)).getContentText());

        // the newest is checked now: the next sync stores nothing new and notifies nothing
        nm.cancelAll();
        newPostJob();
        // cancelAll cleared the first notification, so any notification counted here could only
        // come from the second sync.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void removePostHidesIt() throws Exception {
        Device.returningUser(app);
        // Starts from a returning user's stored feed, then removes one post by its guid.
        push("REMOVE_POST", "http://localhost:8765/cast-games-party-video/");
        // Each category list is checked, so a copy left in Apps or Videos fails as well as one
        // left in all.
        for (String category : new String[]{"all", "Apps", "Videos"}) {
            for (AppArticle a : app.getArticlesByCategory(category)) {
                assertFalse(a.title.startsWith("Video: party games"));
            }
        }
        assertEquals(4, app.getArticlesByCategory("all").size());
        assertEquals(1, app.getArticlesByCategory("Videos").size());
    }

    @Test
    public void tokenRefreshSubscribesToTopics() {
        // The default zone is saved and restored in the finally block, because TimeZone.setDefault
        // changes it for the whole JVM and for every test that runs afterwards.
        TimeZone zone = TimeZone.getDefault();
        // raw offset (no daylight saving), truncated to hours: +5:30 gives 5
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent(FirebaseInstanceIdService.ACTION))
                    .create().startCommand(0, 1);
        } finally {
            TimeZone.setDefault(zone);
        }
        List<String> topics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) topics.add(item.msg);
        String p = "subscribeToTopic com.evdaria.chromecastapps_";
        // List equality: all four subscriptions must be logged in exactly this order, and the
        // wordpress_blog_id_1 topic has no package prefix.
        assertEquals(Arrays.asList(p + "mGMTOffset_5", "subscribeToTopic wordpress_blog_id_1", p + "en",
                p + "NEW_POST_SUPPORTED"), topics);
    }
}
