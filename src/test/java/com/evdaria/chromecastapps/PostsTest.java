/*
 * Checks the posts list screen, its search tab and the helpers that shape the list, with data from
 * Device.returningUser and the local server. open primes the database and flags, builds
 * ScreenPosts and settles five steps so fragments and adapters fill before any assertion. The
 * ad-placement and Util tests call the application and Util directly with built inputs and need no
 * activity.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.waitForServer();
    }

    private ScreenPosts open() throws Exception {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        Device.returningUser(app);
        ScreenPosts a = Robolectric.buildActivity(ScreenPosts.class).setup().get();
        Device.settle(() -> false, 5);
        return a;
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void tabsListAdRowAndTap() throws Exception {
        ScreenPosts a = open();
        TabLayout tabs = a.findViewById(R.id.screenposts_tabs);
        String[] feeds = a.getResources().getStringArray(R.array.category_feeds);
        // One tab per category feed plus one, with All first and Search last at index
        // feeds.length.
        assertEquals(feeds.length + 1, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Search", tabs.getTabAt(feeds.length).getText().toString());

        // The first fragment's root view is the All tab's list.
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().getFragments().get(0).getView();
        String[] names = {"Cast Player", "Photo Frame", "Radio Caster"};
        // The first three rows are posts in this name order, each showing the new tag because none
        // has been opened.
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(Device.text(row), Device.text(row).startsWith(names[i] + "|"));
            assertEquals(View.VISIBLE, row.findViewById(R.id.newitem_tag).getVisibility());
        }
        // Position 3 is the ad row, matching the first index from adPositions below.
        View ad = list.findViewHolderForAdapterPosition(3).itemView;
        assertNotNull(ad.findViewById(R.id.ad_linear_layout));
        assertTrue(Device.text(ad), Device.text(ad).contains("|Ad "));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenFullPost.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:8765/chromecast-player-app/", next.getStringExtra("link"));
    }

    @Test
    public void search() throws Exception {
        ScreenPosts a = open();
        ViewPager pager = a.findViewById(R.id.screenposts_pager);
        // The pager's last page is the search tab.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Device.settle(() -> false, 3);
        SearchView sv = a.findViewById(R.id.search_view);
        View none = a.findViewById(R.id.results_nofound);
        RecyclerView results = a.findViewById(R.id.recyclerview);

        // Submitting a query with no match shows the not-found view and hides the results.
        // Clearing the query without submitting hides the not-found view again.
        sv.setQuery("nothing like this", true);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        sv.setQuery("", false);
        assertEquals(View.GONE, none.getVisibility());

        sv.setQuery("radio", true);
        Device.settle(() -> false, 2);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Exactly one row matches "radio".
        assertEquals(1, results.getChildCount());
        assertTrue(Device.text(results).startsWith("Radio Caster|"));
        // a query edited without clearing it shows only what the new search found
        sv.setQuery("nothing like this", true);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        sv.setQuery("radio", true);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        sv.setQuery("", false);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void adPositions() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // 10 posts become 12 items with ads at 3 and 8: three posts, an ad, four posts, an ad,
        // three posts. 4 posts get one ad, but 3 posts none, so an ad is placed only when a post
        // follows it.
        assertEquals("[3, 8] 12", ads(app, 10));
        assertEquals("[3] 5", ads(app, 4));
        assertEquals("[] 3", ads(app, 3));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_ad", false).commit();
        // With start_ad false the list is returned with no ads.
        assertEquals("[] 10", ads(app, 10));
    }

    /**
     * Answers ad indices and total size as one string, e.g. "[3, 8] 12". Empty AppArticle objects
     * suffice because only their count matters.
     */
    private static String ads(UILApplication app, int n) {
        List<AppArticle> in = new ArrayList<>();
        for (int i = 0; i < n; i++) in.add(new AppArticle());
        List<Object> out = app.buildRecyclerViewItems(in);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < out.size(); i++) if (out.get(i) instanceof NativeAdElem) at.add(i);
        return at + " " + out.size();
    }

    @Test
    public void utilRules() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // Dates are written in this US-locale pattern for humanTime to parse. Each offset adds a
        // margin, such as 10 seconds, so the whole unit is still reached while the test runs.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        long now = System.currentTimeMillis(), s = 1000, h = 3600 * s, d = 24 * h;
        assertTrue(Util.humanTime(app, f.format(new Date(now - 20 * s))).matches("\\d+ seconds ago"));
        assertEquals("5 minutes ago", Util.humanTime(app, f.format(new Date(now - 5 * 60 * s - 10 * s))));
        assertEquals("5 hours ago", Util.humanTime(app, f.format(new Date(now - 5 * h - 10 * s))));
        assertEquals("3 days ago", Util.humanTime(app, f.format(new Date(now - 3 * d - h))));
        // 65 days reads as 2 months and 800 days as 2 years, counting whole units down. A date
        // that does not parse gives an empty string.
        assertEquals("2 months ago", Util.humanTime(app, f.format(new Date(now - 65 * d))));
        assertEquals("2 years ago", Util.humanTime(app, f.format(new Date(now - 800 * d))));
        assertEquals("", Util.humanTime(app, "yesterday"));

        UILApplication.user_ip_location = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UILApplication.USER_IP_COUNTRY, "ES").commit();
        // Codes match only as exact comma-separated entries: a space after the comma, or ESP, does
        // not match ES.
        assertTrue(UILApplication.isContentLocationBlocked("PT,ES", app));
        assertFalse(UILApplication.isContentLocationBlocked("PT, ES", app));
        assertFalse(UILApplication.isContentLocationBlocked("ESP,FR", app));

        // The argument is taken as seconds: 3725 is 1 h 2 min 5 s. Hours do not roll into days, so
        // 90000 shows 25:00:00.
        assertEquals("01:02:05", UILApplication.getDateFromMillis(3725));
        assertEquals("25:00:00", UILApplication.getDateFromMillis(90000));
    }
}
