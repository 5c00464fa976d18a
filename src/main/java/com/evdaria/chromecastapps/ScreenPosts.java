/*
 * Builds a ViewPager of post-list fragments, one per category_feeds entry plus a trailing search
 * page, and ties it to the tab strip. Picking a post in any list opens ScreenFullPost with that
 * post's link. On each resume, the adapters of categories the application flagged as updated are
 * refreshed, and the flags are then emptied. The options menu shows the remove-ads item only while
 * the application reports ads enabled.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Map;

/**
 * The main screen: one tab per category of category_feeds, then a search tab.
 */
public class ScreenPosts extends BaseActivity implements ScreenPostsListFragment.OnItemSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_posts);

        Toolbar toolbar = findViewById(R.id.screenposts_toolbar);
        setSupportActionBar(toolbar);

        PostsListPagerAdapter adapter = new PostsListPagerAdapter(getSupportFragmentManager());

        // Each entry is "title,feed,category".
        String[] category_feeds = getResources().getStringArray(R.array.category_feeds);
        for (String category_feed : category_feeds) {
            // For an entry "News,x,news" the tab reads News and the fragment gets category key
            // news. An entry needs at least three comma-separated fields, or indexing [2] throws.
            String[] array_result = category_feed.split(",");
            adapter.addFragment(FragmentsDataEntity.SCREENPOSTS, array_result[0], array_result[2]);
        }
        // Added last, so search is the rightmost tab; its category key is SEARCH.
        adapter.addFragment(FragmentsDataEntity.SEARCH, getString(R.string.screen_posts_search), "SEARCH");

        ViewPager pager = findViewById(R.id.screenposts_pager);
        pager.setAdapter(adapter);

        TabLayout tabs = findViewById(R.id.screenposts_tabs);
        tabs.setupWithViewPager(pager);

        AppRaterCustomized.app_launched(this);
    }

    @Override
    public void onPostItemSelected(String link) {
        Intent intent = new Intent(this, ScreenFullPost.class);
        intent.putExtra("link", link);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories that got new items while this screen was away show them now.
        UILApplication app = (UILApplication) getApplication();
        for (Map.Entry<String, Boolean> entry : app.mRecyclerViewItemsHasBeenUpdated.entrySet()) {
            // Only flags set to true cause a refresh, and false entries are simply dropped by the
            // clear below.
            if (entry.getValue()) {
                app.getRecyclerViewAdapterByCategory(entry.getKey()).notifyDataSetChanged();
            }
        }
        // Clearing after the loop means each recorded update causes exactly one refresh on the
        // next resume.
        app.mRecyclerViewItemsHasBeenUpdated.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.screen_posts_actions, menu);

        setUpCastButton(menu, R.id.screen_posts_media_route_menu_item);

        // This is evaluated each time the menu is built, so calling invalidateOptionsMenu after
        // ads are turned off hides the item.
        menu.findItem(R.id.screen_posts_remove_ads_menu_item).setVisible(((UILApplication) getApplication()).areAdsEnabled());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.screen_posts_remove_ads_menu_item:
                startActivity(new Intent(this, RemoveAdsCustomScreen.class));
                return true;
            default:
                // Other items, the cast button's included, get the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
