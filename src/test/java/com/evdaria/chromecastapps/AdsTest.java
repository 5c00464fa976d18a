/*
 * Robolectric tests of the ad and connectivity paths. RecyclerViewAdapter rows bound to
 * NativeAdElem items show cached native ads, then local ads once requests fail offline. Timed-out
 * ads are swapped out of both rows and cache. The remove-ads screen turns ads off and hides its
 * menu item. The connectivity monitor changes state only after two matching check results.
 * FANNativeAds tags the ads it hands out, and CustomAd renders its fields. The tests share the
 * application and a local test server.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final List<Object> items = new ArrayList<>();
    /**
     * The adapter is for category all over the items list; bind pads that list with NativeAdElem
     * entries before asking the adapter about a position.
     */
    private final RecyclerViewAdapter adapter = new RecyclerViewAdapter(app, items, "all");

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    /** A list's ad row as RecyclerViewAdapter binds it (into a new row, or again into the given one). */
    private ViewGroup bind(int position, RecyclerView.ViewHolder holder) {
        while (items.size() <= position) items.add(new NativeAdElem());
        // A new holder comes from a FrameLayout parent and the position's view type. Passing an
        // existing holder rebinds it, which is how the tests reuse one row.
        if (holder == null) holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (ViewGroup) holder.itemView;
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Gives null when the view has no view with that id, so a row still waiting for its ad can
        // be told apart from a rendered one.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void nativeAdsFromTheCacheAndLocalAdsWhenOffline() {
        shadowOf(getMainLooper()).idle(); // the ads the app requested at start have come
        ViewGroup[] rows = new ViewGroup[8];
        // Rows 0 and 1 take the first two ads already in the cache.
        for (int i = 0; i < 2; i++) rows[i] = bind(i, null);
        // ready at once, one of each kind (the stand-in alternates them), bound into their views
        View install = rows[0].getChildAt(0), content = rows[1].getChildAt(0);
        // Swaps the pair when row 0 holds the content ad, so the checks below do not depend on
        // which kind came first.
        if (install instanceof NativeContentAdView) { install = content; content = rows[0].getChildAt(0); }
        assertTrue(install instanceof NativeAppInstallAdView);
        assertTrue(content instanceof NativeContentAdView);
        for (View ad : new View[] {install, content}) {
            // Titles read "Ad N". Stripping "Ad " leaves N, so for "Ad 3" the body must be "Ad
            // body 3", which ties each title to its own body.
            String n = text(ad, R.id.art_title).replace("Ad ", "");
            assertEquals("Ad body " + n, text(ad, R.id.description));
        }
        assertEquals("Install", text(install, R.id.ad_cta_btn));
        assertEquals("Open", text(content, R.id.ad_cta_btn));
        assertEquals(View.VISIBLE, content.findViewById(R.id.main_ad_layout).getVisibility());

        // offline: the ads requested from now on fail; rows 5 and 6 got ads still loading
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network gone, binding rows 2 to 7 uses up the cache, and the requests made from
        // now on fail.
        for (int i = 2; i < 8; i++) rows[i] = bind(i, null);
        // Before the looper runs, row 7 has no art_title view at all.
        assertNull(text(rows[7], R.id.art_title));
        shadowOf(getMainLooper()).idle();
        assertTrue(text(rows[6], R.id.art_title).startsWith("Ad "));
        // the failed one is replaced in its row by a local ad (default_ad_*)
        String title = text(rows[7], R.id.art_title);
        // The assertion message carries the title, so a failure shows which text appeared instead
        // of either local ad.
        assertTrue(title, Arrays.asList("Like Chromecast Apps?", "Cast Player").contains(title));
        // Each local ad has its own button text: Rate for the one whose title starts with Like,
        // See for the other.
        assertEquals(title.startsWith("Like") ? "Rate" : "See", text(rows[7], R.id.ad_cta_btn));
    }

    @Test
    public void timedOutAdsAreSkippedAndReplaced() throws Exception {
        shadowOf(getMainLooper()).idle();
        items.add(new NativeAdElem());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        // The title shown on the first bind is kept to compare against the title shown after the
        // ads age.
        String first = text(bind(0, holder), R.id.art_title);
        shadowOf(getMainLooper()).idle();
        // half an hour on, every ad requested so far has timed out (the clock is the real one)
        Field cacheField = NativeAdCache.class.getDeclaredField("native_ads_cache");
        cacheField.setAccessible(true);
        // Reflection returns the cache's own list object, so the size and contents read later show
        // the replacements made in place.
        List<NativeAd> cached = (List<NativeAd>) cacheField.get(UILApplication.native_ad_cache);
        List<NativeAd> old = new ArrayList<>(cached);
        // The row's ad is added so that it is aged too, even if the cache no longer holds it.
        old.add(((NativeAdElem) items.get(0)).getAd());
        Field ts = NativeAd.class.getDeclaredField("request_ts");
        ts.setAccessible(true);
        // Each request_ts moves back by MAX_TIME_SECONDS plus one, putting every ad one second
        // past its limit so that isTimedOut becomes true.
        for (NativeAd ad : old) ts.set(ad, (Long) ts.get(ad) - NativeAd.MAX_TIME_SECONDS - 1);

        // Rebinding the same holder is what makes the adapter meet its timed-out ad and replace
        // it.
        bind(0, holder);
        shadowOf(getMainLooper()).idle();
        NativeAd now = ((NativeAdElem) items.get(0)).getAd();
        // The replacement is none of the aged ads, is not timed out itself, and shows a title
        // different from the first one.
        assertFalse(old.contains(now));
        assertFalse(now.isTimedOut());
        String shown = text(holder.itemView, R.id.art_title);
        assertTrue(shown, shown.startsWith("Ad ") && !shown.equals(first));
        // the cache keeps its length, with no timed-out ad left in it
        assertEquals(5, cached.size());
        for (NativeAd ad : cached) assertFalse(old.contains(ad));
    }

    @Test
    public void removeAdsScreenTurnsAdsOff() throws Exception {
        Device.returningUser(app);
        ScreenPosts posts = Robolectric.buildActivity(ScreenPosts.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = posts.findViewById(R.id.screenposts_toolbar);
        // Ads start enabled, so the menu offers the remove-ads item.
        assertTrue(toolbar.getMenu().findItem(R.id.screen_posts_remove_ads_menu_item).isVisible());
        shadowOf(posts).clickMenuItem(R.id.screen_posts_remove_ads_menu_item);
        // The intent the menu click started is reused for both launches of RemoveAdsCustomScreen
        // below.
        Intent opened = shadowOf(posts).getNextStartedActivity();

        RemoveAdsCustomScreen screen = Robolectric.buildActivity(RemoveAdsCustomScreen.class, opened).setup().get();
        assertEquals("Use Chromecast Apps without ads", text(screen.getWindow().getDecorView(), R.id.remove_all_text));
        screen.findViewById(R.id.removeads_cancel).performClick();
        assertTrue(screen.isFinishing());
        // Cancel closes the screen and leaves ads on.
        assertTrue(app.areAdsEnabled());

        screen = Robolectric.buildActivity(RemoveAdsCustomScreen.class, opened).setup().get();
        screen.findViewById(R.id.removeads_watch).performClick();
        assertTrue(screen.isFinishing());
        // Watch closes the screen, turns ads off and then opens OnboardingActivity.
        assertFalse(app.areAdsEnabled());
        assertEquals(OnboardingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Rebuilding the menu makes onCreateOptionsMenu read areAdsEnabled again.
        posts.invalidateOptionsMenu();
        shadowOf(getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.screen_posts_remove_ads_menu_item).isVisible());
    }

    @Test
    public void connectivityMonitorFlipsAfterTwoDifferingChecks() throws Exception {
        // checks started from now on wait in a queue and run one by one below
        Queue<Runnable> checks = new ConcurrentLinkedQueue<>();
        // AsyncTask work from here on goes into the queue instead of running, so each poll().run()
        // below performs one check on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.execute(() -> done.set(true)); // after the checks the app started
        assertTrue(Device.settle(done::get, 200));
        shadowOf(getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder seen = new StringBuilder();
        CheckInternetBroadcast.registerCheckInternetReceiver(activity, new CheckInternetListener() {
            public void onInternetFound() { seen.append('+'); }
            public void onInternetNotFound() { seen.append('-'); }
        });
        // This is the proxy port the checks normally use; each iteration points them either at it
        // or at a closed port, and the finally restores it.
        String port = System.getProperty("http.proxyPort");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 picks a free port, and closing the socket leaves a port that refuses
            // connections.
            closed = socket.getLocalPort();
        }
        StringBuilder states = new StringBuilder();
        // 1 = the check reaches generate_204 (204), 0 = the proxy's port is closed
        for (char result : "0100111".toCharArray()) {
            System.setProperty("http.proxyPort", result == '1' ? port : String.valueOf(closed));
            try {
                // Starting the timer submits one check to the queue, and poll takes that check.
                UILApplication.check_internet_broadcast.startCheckTimer();
                checks.poll().run();
                shadowOf(getMainLooper()).idle();
            } finally {
                System.setProperty("http.proxyPort", port);
            }
            states.append(CheckInternetBroadcast.IsConnected() ? '+' : '-');
        }
        assertEquals("+++--++", states.toString());
        // Only the two flips and one earlier '+' reach the listener, so the seven checks give
        // three callbacks.
        assertEquals("+-+", seen.toString());

        // a server that takes the request and never answers: the check still ends
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            UILApplication.check_internet_broadcast.startCheckTimer();
            // The check runs on its own thread so that join's ten-second bound can show it ends
            // rather than hang the test.
            Thread check = new Thread(checks.poll());
            check.start();
            check.join(10000);
            assertFalse(check.isAlive());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void fanNativeAdsKeepsOneAdReadyAndTagsIt() {
        FANNativeAds fan = new FANNativeAds(app, "placement", 1);
        fan.PreLoadAd();
        shadowOf(getMainLooper()).idle();
        // PreLoadAd plus a looper pass leaves one loaded ad that has not been tagged.
        assertTrue(fan.thereIsNewAdLoaded());
        com.facebook.ads.NativeAd first = fan.getAndTagizeUnusedAd("post-a");
        // Taking an ad tags it and loads the next one, so another ad is ready after idling.
        shadowOf(getMainLooper()).idle();
        assertTrue(fan.thereIsNewAdLoaded());
        com.facebook.ads.NativeAd second = fan.getAndTagizeUnusedAd("post-b");
        assertNotNull(first);
        assertNotSame(first, second);
        // Each tag holds its own ad, and getAd answers with the ad tagged under that key.
        assertSame(first, fan.getAd("post-a"));
        // a tagged ad is shown through CustomAd's Facebook template
        CustomAd custom = new CustomAd(app);
        custom.fb_native_ad = fan.getAd("post-b");
        assertTrue(((TextView) custom.getItemView()).getText().toString().startsWith("Ad "));
    }

    @Test
    public void customAdRendersItsFields() {
        CustomAd ad = new CustomAd(app);
        ad.title = "Cast Player";
        ad.body = "Play your videos on the TV.";
        ad.sub_title = "Google Play";
        ad.app_rate = 4f;
        ad.call_to_action_message = "Get";
        ad.ad_choices = "http://localhost:8765/adchoices/";
        View view = ad.getItemView();
        assertEquals("Cast Player", text(view, R.id.art_title));
        assertEquals("Play your videos on the TV.", text(view, R.id.description));
        assertEquals("Google Play", text(view, R.id.destination));
        assertEquals("Get", text(view, R.id.ad_cta_btn));
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.rating)).getRating(), 0);
        // Tapping adchoices starts an activity whose data is the ad_choices URL.
        view.findViewById(R.id.adchoices).performClick();
        assertEquals(ad.ad_choices, shadowOf(app).getNextStartedActivity().getDataString());

        // A CustomAd with no fields set shows Sponsored and Install, and hides both rating and
        // destination.
        view = new CustomAd(app).getItemView();
        assertEquals("Sponsored", text(view, R.id.adchoices));
        assertEquals("Install", text(view, R.id.ad_cta_btn));
        assertEquals(View.GONE, view.findViewById(R.id.rating).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.destination).getVisibility());
    }
}
