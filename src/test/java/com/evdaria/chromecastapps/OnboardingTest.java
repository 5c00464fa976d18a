/*
 * Exercises app start and onboarding under Robolectric against the local server on port 8765. The
 * tests cover the first-run tutorial and database download, the fallback and error screen when
 * downloads are refused, deep links, the interstitial gate, the geo-IP lookup, the continue lock
 * and DownloadFile. Each test takes the current application and its default preferences in setUp
 * and launches activities with real Intents. It then calls started, which waits with Device.settle
 * until the application has recorded its next started activity and checks that activity's class.
 * Network failure is simulated by replacing the JVM-wide default ProxySelector, which is restored
 * in a finally block.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4, 20, 21, 24: app start, onboarding, deep links, InternetError, interstitial gate, geo-IP. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Set afresh in setUp from the application Robolectric made for the current test.
     */
    private UILApplication app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void appStartSetsUpItsServices() {
        // getContext answers the very Application instance, and its start has already built the ad
        // cache, with an ad ready, the connectivity receiver and the cast manager.
        assertSame(app, UILApplication.getContext());
        assertNotNull(UILApplication.native_ad_cache.getAd());
        assertNotNull(UILApplication.check_internet_broadcast);
        assertNotNull(UILApplication.chromecast_manager_instance);
    }

    @Test
    public void firstRunShowsTutorialDownloadsDbAndOpensPosts() throws Exception {
        // Dates are compared as strings in UTC with the pattern yyyy-MM-dd HH:mm:ss, where lexical
        // order equals time order. before is taken ahead of the launch.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String before = utc.format(new Date());
        OnboardingActivity a = launch(launcher());
        ViewPager pager = a.findViewById(R.id.screenposts_pager);
        Button next = a.findViewById(R.id.next);
        assertEquals(View.VISIBLE, a.findViewById(R.id.navigation).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // The pager's first page is a group whose first child shows the first onboarding text.
        assertEquals(app.getString(R.string.onboarding_1),
                ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the last page the button reads start, and the second click hides the pager and moves
        // on.
        assertEquals(app.getString(R.string.start), next.getText().toString());
        next.performClick();
        assertEquals(View.GONE, pager.getVisibility());

        // FIRST_TIME true marks a posts screen started from a first run. The overlay and progress
        // bar are then read on the onboarding activity, which stays behind it.
        assertTrue(started(ScreenPosts.class).getBooleanExtra("FIRST_TIME", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.white_over_layer).getVisibility()); // interstitial shown
        assertEquals(5, ((ProgressBar) a.findViewById(R.id.onboardingProgressBar)).getProgress());
        assertTrue(prefs.getBoolean(OnboardingActivity.TUTORIAL_WAS_SHOWED, false));
        assertTrue(prefs.getBoolean(OnboardingActivity.NEW_DB_VERSION_DOWNLOADED, false));
        assertEquals(app.getString(R.string.downloadable_remote_db), prefs.getString("downloaded_db", null));
        // The first "all" item is the first forced_first_items link, and a date no earlier than
        // before shows it was stamped during this run.
        AppArticle first = (AppArticle) app.getRecyclerViewItemsByCategory("all").get(0);
        assertEquals(app.getResources().getStringArray(R.array.forced_first_items)[0], first.link);
        assertTrue(first.date.compareTo(before) >= 0);
    }

    @Test
    public void dbDownloadFallsBackToStorageThenShowsInternetError() throws Exception {
        ProxySelector original = ProxySelector.getDefault();
        Intent error;
        try {
            // The first pattern refuses only paths that begin with /db/. The second refuses any
            // path containing /db/, so no source for the database can be reached.
            refuse(original, "/db/.*"); // the blog's server is down, Storage answers
            launch(launcher()).findViewById(R.id.skip).performClick();
            assertTrue(started(ScreenPosts.class).getBooleanExtra("FIRST_TIME", false));
            assertFalse(app.getArticlesByCategory("all").isEmpty());

            // Clearing preferences makes the next launch a first run again, so it tries the
            // download once more.
            prefs.edit().clear().commit();
            refuse(original, ".*/db/.*"); // both down
            launch(launcher());
            error = started(InternetError.class);
        } finally {
            // Restored even when an assertion fails; otherwise the refusing selector would stay in
            // place for later tests.
            ProxySelector.setDefault(original);
        }
        // The InternetError Intent the app built is replayed so its extras reach the screen.
        InternetError e = Robolectric.buildActivity(InternetError.class, error).setup().get();
        assertEquals(app.getString(R.string.unexpected_download_error), Device.text(e, R.id.text_error_msg));
        e.findViewById(R.id.retrybtn).performClick();
        Intent retry = shadowOf(e).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), retry.getComponent().getClassName());
        // Tested as a bit mask because other flags may also be set on the retry Intent.
        assertTrue((retry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void returningStartGoesStraightToPosts() throws Exception {
        Device.returningUser(app);
        OnboardingActivity a = launch(launcher());
        // With the flags from returningUser the navigation stays hidden. The default true in
        // getBooleanExtra makes a missing extra fail the check.
        assertEquals(View.GONE, a.findViewById(R.id.navigation).getVisibility());
        assertFalse(started(ScreenPosts.class).getBooleanExtra("FIRST_TIME", true));
    }

    @Test
    public void deepLinkOpensThePostAndRootLinkStartsNormally() throws Exception {
        Device.returningUser(app);
        // A VIEW Intent with a post path makes OnboardingActivity finish during create and start
        // ScreenFullPost with the link given a trailing slash.
        ActivityController<OnboardingActivity> c = Robolectric.buildActivity(OnboardingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/radio-caster"))).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertEquals("http://localhost:8765/radio-caster/", started(ScreenFullPost.class).getStringExtra("link"));

        // A link with no path is a normal start and reaches ScreenPosts.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765")));
        started(ScreenPosts.class);
    }

    @Test
    public void loadInterstitialGateShowsAdOrGoesStraightOn() throws Exception {
        // Reset so the gate is allowed to show the ad. It is reset again at the end for the tests
        // after this one.
        UILApplication.HOME_INTERSTITIAL_SHOWED = false; // a static that outlives apps
        // The analytics instance's event list is cleared so only this test's events are checked.
        List<?> events = FirebaseAnalytics.getInstance(app).events;
        events.clear();
        LoadInterstitialActivity gate = Robolectric.buildActivity(LoadInterstitialActivity.class).setup().get();
        assertFalse(started(ScreenPosts.class).getBooleanExtra("FIRST_TIME", true));
        assertTrue(gate.isFinishing());
        assertTrue(events.toString().contains("Interstitial_Showed"));

        // With start_ad false the gate goes straight on and logs no Interstitial event at all.
        prefs.edit().putBoolean("start_ad", false).commit();
        events.clear();
        gate = Robolectric.buildActivity(LoadInterstitialActivity.class).setup().get();
        assertTrue(gate.isFinishing());
        started(ScreenPosts.class);
        assertFalse(events.toString().contains("Interstitial"));
        UILApplication.HOME_INTERSTITIAL_SHOWED = false;
    }

    @Test
    public void geoIpCountryIsStoredAndUsed() throws Exception {
        UILApplication.user_ip_location = null; // statics that outlive apps
        UILApplication.user_country_name = null;
        // Nothing here starts the lookup; the test only waits up to 100 steps for the app to save
        // the country code.
        assertTrue(Device.settle(() -> prefs.contains(UILApplication.USER_IP_COUNTRY), 100));
        assertEquals("ES", prefs.getString(UILApplication.USER_IP_COUNTRY, null));
        assertEquals("Spain", prefs.getString(UILApplication.USER_IP_COUNTRY_NAME, null));
        // The blocked list is comma separated: ES is found in "ES,PT" but not in "US".
        assertTrue(UILApplication.isContentLocationBlocked("ES,PT", app));
        assertFalse(UILApplication.isContentLocationBlocked("US", app));
        assertEquals("Spain", UILApplication.getCurrentUserCountryName(app));
    }

    @Test
    public void continueLockReleasesOnlyWithAllFourStepsAndCountsEach() {
        // An array lets the anonymous listener count from inside its methods.
        final int[] n = new int[2]; // updates, releases
        OnBoardingContinueLock lock = new OnBoardingContinueLock(new OnBoardingContinueLock.OnboardingContinueLockListener() {
            public void OnReleased() { n[1]++; }
            public void OnUpdate(int current, int total) { n[0]++; }
        });
        // Four distinct steps are needed, so the repeated setFileDownloaded does not release
        // early.
        lock.setLoadingScreenVisible();
        lock.setFileDownloaded();
        lock.setFileDownloaded();
        lock.setItemsPreloaded();
        assertEquals(0, n[1]);
        lock.setInterstitialLoadingProcessTimedOut();
        // Each of the five calls, the duplicate included, reports one update, and the fourth
        // distinct step releases exactly once.
        assertArrayEquals(new int[]{5, 1}, n);
    }

    @Test
    public void downloadFileReportsFailureAndSuccess() throws Exception {
        File file = new File(app.getCacheDir(), "copy.db");
        // Three failure kinds: a malformed URL, a path the server does not serve, and a port with
        // no listener. Each must reach onFailDownload.
        assertEquals("fail", download("not a url", file));
        assertEquals("fail", download("http://localhost:8765/no-such-file", file));
        assertEquals("fail", download("http://localhost:1/x", file));
        assertEquals("ok", download(app.getString(R.string.downloadable_remote_db), file));
        // A good download starts with the 15-byte SQLite file header.
        assertEquals("SQLite format 3", new String(Files.readAllBytes(file.toPath()), 0, 15, "US-ASCII"));
    }

    private Intent launcher() {
        // The Intent the package manager gives for launching this app, as a home-screen start
        // would use.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private OnboardingActivity launch(Intent intent) {
        return Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
    }

    /** The first activity the app starts, waiting while its tasks work: it must be of this class. */
    private Intent started(Class<?> type) throws Exception {
        // Waits up to 200 steps, then consumes the Intent, so successive calls check started
        // activities in order.
        Device.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 200);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Connections to URLs whose path matches go through a proxy nobody listens on. */
    private static void refuse(ProxySelector others, String path) {
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Matching paths get an HTTP proxy at localhost port 1, where nothing listens, so
                // those connections fail. All other URIs get the saved selector's answer.
                return uri.getPath().matches(path) ? Collections.singletonList(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1))) : others.select(uri);
            }

            // Left empty so a refused connection is seen only by the app's own error handling.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    private String download(String url, File to) throws Exception {
        String[] result = new String[1];
        DownloadFile d = new DownloadFile(url, to.getPath());
        d.setListener(new DownloadFile.DownloadFileListener() {
            public void onSuccessDownload() { result[0] = "ok"; }
            public void onFailDownload() { result[0] = "fail"; }
        });
        d.startDownload();
        // If neither callback runs within 100 steps, result stays null and the caller's equality
        // check fails.
        Device.settle(() -> result[0] != null, 100);
        return result[0];
    }
}
