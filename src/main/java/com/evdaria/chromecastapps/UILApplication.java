/*
 * Application subclass that sets up the local Sugar ORM database, crash reporting, connectivity
 * monitoring, the native ad cache, a connectivity receiver and, when a cast app id is configured,
 * the cast manager, then starts a location lookup. It also turns RSS-style XML into stored
 * AppArticle rows linked to AppCategory rows, and keeps per-category in-memory lists (articles
 * with NativeAdElem ad slots mixed in) plus one adapter per category that shares the same list
 * object. The database schema generation is found once by probing columns and cached, and every
 * query picks its SQL from it. Static helpers cover analytics, image URLs and loading, time
 * formatting, country blocking and wiring a cast mini controller into an activity's views.
 * onCreate must run before getContext returns anything but null, and a category list must be
 * loaded before new articles are pushed into it.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.SugarContext;
import com.squareup.leakcanary.RefWatcher;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class UILApplication extends MultiDexApplication {

    /**
     * Keys into the default SharedPreferences, read lazily by isContentLocationBlocked and
     * getCurrentUserCountryName.
     */
    public static final String USER_IP_COUNTRY = "user_ip_country", USER_IP_COUNTRY_NAME = "user_ip_country_name";

    public static final String TAG = "apps_guides";

    /**
     * Schema generations returned by getDatabaseVersion: JAN18 when a DISABLED column exists,
     * JAN16 when only APP_TITLE exists, ORIGINAL otherwise. markAsDisabledArticle relies on their
     * numeric order.
     */
    public static final int DB_VERSION_ORIGINAL = 1, DB_VERSION_JAN16 = 2, DB_VERSION_JAN18 = 3;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Key for the tracker map. It has a single constant, so getTracker builds at most one tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * user_ip_location and user_country_name stay null until first read from preferences, then
     * serve as static caches for the process.
     */
    public static String ENABLE_PUSH_NOTIFICATIONS = "true", user_ip_location, user_country_name;

    public static final String NOTIFICATION_CHANNEL_ID_SUFFIX = "our_channel";

    /**
     * Filled lazily by getTracker, one Tracker per TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Handler that was installed before handleGMSBugCrash; exceptions the filter does not swallow
     * are passed on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    /**
     * Id of the thread that ran onCreate, which handleGMSBugCrash treats as the UI thread.
     */
    private long mUIThreadId;

    private RefWatcher refWatcher;

    private SharedPreferences sharedPreferences;

    /**
     * Set at the start of onCreate; getContext returns null before that.
     */
    private static UILApplication instance = null;

    /**
     * Stays null unless the cast app id string resource is non-empty; onTerminate checks the same
     * resource before using it.
     */
    public static ChromecastManager chromecast_manager_instance = null;

    public static NativeAdCache native_ad_cache = null;

    public static CheckInternetBroadcast check_internet_broadcast = null;

    public static boolean HOME_INTERSTITIAL_SHOWED = false;

    /**
     * Sum of the package name's char codes, computed in onCreate and used by cancelNotifications.
     */
    public Integer NOTIFICATION_ID;

    /**
     * Keyed by category name, or "all" for the unfiltered list. Values mix AppArticle and
     * NativeAdElem objects and are mutated in place.
     */
    private Map<String, List<Object>> mRecyclerViewItemsMap;
    /**
     * Each adapter is built on the very list stored in mRecyclerViewItemsMap, so in-place edits to
     * that list reach the adapter.
     */
    private Map<String, RecyclerViewAdapter> mRecyclerViewAdaptersMap;
    /**
     * Set to true for a category each time addRecyclerViewNewItemAndMarkAsUpdated changes its
     * list.
     */
    public Map<String, Boolean> mRecyclerViewItemsHasBeenUpdated;


    /**
     * Incremented by each userAction call.
     */
    private static Integer actions_counter = 0;
    /**
     * 0 means the schema has not been probed yet; getDatabaseVersion fills it once.
     */
    private int database_version = 0;

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {

        // Assigned before anything else, because updateAppArticles reopens the database through
        // getContext.
        instance = this;

        super.onCreate();

        // Example: a package name "ab" gives 97 + 98 = 195.
        NOTIFICATION_ID = getIntUniqueIdentifier(getPackageName());

        mRecyclerViewItemsMap = new HashMap<>();
        mRecyclerViewAdaptersMap = new HashMap<>();
        mRecyclerViewItemsHasBeenUpdated = new HashMap<>();

        // The database must be initialised before any AppArticle or AppCategory query made later
        // in this class.
        SugarContext.init(this);

        // To measure crashes , etc.
        Fabric.with(this, new Crashlytics());

        // Runs after Crashlytics is set up, so whatever default handler exists at this point
        // becomes the fallback for exceptions the filter does not swallow.
        handleGMSBugCrash();

        // Default connectivity configuration, built before the receiver below is created.
        ConnectionBuddyConfiguration networkInspectorConfiguration = new ConnectionBuddyConfiguration.Builder(
                this).build();
        ConnectionBuddy.getInstance().init(networkInspectorConfiguration);

        // Kept in a static field so onTerminate can release it.
        native_ad_cache = NativeAdCache.getInstance(this);

        // instantiate the broadcast receiver (that makes this app listen to changes on the
        // internet connectivity
        check_internet_broadcast = CheckInternetBroadcast.getInstance(this);

        // only consider instantiating Chromecast if the App Id is not empty
        // i.e.: this app will not implement Chromecast support
        if (!getString(R.string.chromecast_videoscast_app_id).equals("")) {
            // initialise Chromecast
            chromecast_manager_instance = ChromecastManager.getInstance(this);
        }

        // non-blocking async user-location request
        new IpJsonDataParse().execute();

    }

    @Override
    public void onTerminate() {

        // Android calls onTerminate only in emulated process environments, so this cleanup does
        // not run when a real device kills the process. The cast manager is terminated under the
        // same resource check that created it.
        native_ad_cache.terminate();
        check_internet_broadcast.terminate();
        if (!getString(R.string.chromecast_videoscast_app_id).equals("")) {
            chromecast_manager_instance.terminate();
        }

        SugarContext.terminate();

        super.onTerminate();

    }

    /**
     * Synchronized so concurrent callers cannot create two trackers for one key. Each new tracker
     * is built from the global_tracker XML config with verbose logging and advertising-id
     * collection on.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t = analytics.newTracker(R.xml.global_tracker);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }


    /**
     * Ads show only when the user preference "start_ad" (true if never set) and the ads_enabled
     * resource both allow them. The preferences object is fetched once and reused.
     */
    public boolean areAdsEnabled() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return sharedPreferences.getBoolean("start_ad",
                true) && areAdsEnabledByDefault();

    }

    /**
     * Only the exact string "true" counts; any other value, including "TRUE", disables ads.
     */
    public boolean areAdsEnabledByDefault() {
        return getString(R.string.ads_enabled).equals("true");
    }

    /**
     * Sends each action twice: as a Firebase event named after the category, with the category as
     * item id and the action as item name, and as an Analytics event hit. Then it increments
     * actions_counter.
     */
    public void userAction(String category, String action) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        mFirebaseAnalytics.logEvent(category, bundle);

        getTracker(UILApplication.TrackerName.APP_TRACKER).send(
                new HitBuilders.EventBuilder()
                        .setCategory(category).setAction(action).build()
        );
        actions_counter += 1;
    }

    /**
     * Imported articles are marked checked by default.
     */
    public List<AppArticle> updateAppArticles(Document xml_data) {
        return updateAppArticles(xml_data, true);
    }

    /**
     * For each <item>, the article is looked up by guid. An unchanged pubDate means the stored row
     * is returned untouched; otherwise the row is created or overwritten, saved, linked to its
     * categories and pushed to the top of any loaded "all" and category lists. The result keeps
     * feed order and holds both reused and rewritten articles.
     */
    public List<AppArticle> updateAppArticles(Document xml_data, Boolean checked) {


        List<AppArticle> result_articles = new ArrayList<>();

        Elements items = xml_data.select("item");
        for (Element item : items) {


            String guid, pubDate;

            // Re-parsing the item on its own means the selectors below can only match inside this
            // item, not in sibling items or the channel header.
            Document item_document = Jsoup.parse(item.outerHtml(), "", Parser.xmlParser());

            guid = item_document.select("guid").text();
            pubDate = item_document.select("pubDate").text();



            // If several rows share a guid, only the first returned is used.
            List<AppArticle> found_articles = AppArticle.find(AppArticle.class, "guid = ?", guid);
            AppArticle current_article;


            if (found_articles.size() == 0) {

                current_article = new AppArticle();

            } else {

                // article was already retreived before
                current_article = found_articles.get(0);

                // The skip path leaves checked, isNew, disabled, progress and category links as
                // stored.
                if (current_article.pubDate.equals(pubDate)) {

                    // it is not updated. Skip updating it and continue with next
                    result_articles.add(current_article);
                    continue;

                }

            }

            current_article.guid = guid;
            current_article.pubDate = pubDate;


            // Converts the RFC 822 style pubDate into a sortable string. Example: "Mon, 15 Jan
            // 2018 10:30:00 +0000" on a UTC device becomes "2018-01-15 10:30:00.000"; the output
            // uses the device time zone. If parsing fails, date keeps its old value, or stays
            // unset for a new article.
            try {
                SimpleDateFormat dt;
                dt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date date = dt.parse(current_article.pubDate);
                SimpleDateFormat dt_final = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String date_string = dt_final.format(date);
                current_article.date = date_string;
            } catch (Exception de) {
                Log.e("AppArticle Saver", de.getMessage());
            }


            // Scoped to item so title and link come from the item rather than from any nested
            // element elsewhere; content|encoded and media|content are Jsoup's selector syntax for
            // namespaced tags.
            current_article.title = item_document.select("item").select("title").text();
            current_article.link = item_document.select("item").select("link").text();
            current_article.description = item_document.select("description").text();
            current_article.content = item_document.select("content|encoded").text();
            current_article.checked = checked;
            current_article.author = item_document.select("author").text();
            current_article.packageId = item_document.select("package").text();


            current_article.thumbnail = item_document.select("media|content").attr("url");
            current_article.appTitle = item_document.select("app_title").text();

            current_article.notAvailableCountries = item_document.select("not_available_countries").text();

            current_article.rating = item_document.select("rating").text();
            current_article.version = item_document.select("version").text();

            current_article.youtubeId = item_document.select("youtube_id").text();

            // A rewritten article counts as new, is re-enabled, and has its playback progress
            // reset to zero.
            current_article.isNew = true;

            current_article.disabled = false;

            // The database may have been closed since startup; it is reopened through the static
            // context before saving.
            if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
                SugarContext.init(UILApplication.getContext());
            }

            current_article.playedSeconds = 0;
            current_article.totalSeconds = 0;
            // save assigns the id that the category link rows below depend on.
            current_article.save();
            // Has an effect only if the "all" list is already in memory.
            addRecyclerViewNewItemAndMarkAsUpdated(current_article, "all");

            Elements categories_elems_array = item_document.select("category");

            // check if category exists
            for (Element category_elem : categories_elems_array) {


                String app_category_name = category_elem.text();
                // NFD splits accented letters into a base letter plus combining marks, and the
                // regex drops the marks. Example: "Vídeo" becomes "Video", so feeds that spell a
                // category with and without accents share one category row.
                app_category_name = Normalizer.normalize(app_category_name, Normalizer.Form.NFD);
                app_category_name = app_category_name.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");


                AppCategory appCategory;
                // Finds or creates the category by its normalised name, so each name maps to a
                // single row.
                List<AppCategory> found_appCategory_list = AppCategory.find(AppCategory.class, "NAME = ?", app_category_name);

                if (found_appCategory_list.size() == 0) {
                    appCategory = new AppCategory(app_category_name);
                    appCategory.save();
                } else {
                    appCategory = found_appCategory_list.get(0);
                }

                // The link row is only inserted when this article–category pair is missing, so
                // re-importing an updated article adds no duplicate links.
                if (AppArticleCategoryNM.find(AppArticleCategoryNM.class, "APP_ARTICLEID = ? AND APP_CATEGORYID = ?", Long.toString(current_article.getId()), Long.toString(appCategory.getId())).size() == 0) {

                    // the entry doesn't exist, add the entry
                    AppArticleCategoryNM app_article_category_nm = new AppArticleCategoryNM(current_article.getId(), appCategory.getId());
                    app_article_category_nm.save();
                }
                // The list key is the normalised name, matching the names getArticlesByCategory
                // queries by.
                addRecyclerViewNewItemAndMarkAsUpdated(current_article, app_category_name);

            }

            result_articles.add(current_article);
        }

        return result_articles;
    }

    /**
     * Builds a single AppArticle from the whole document without looking it up or saving it,
     * marked checked and not new. It expects one item per document: with several, Elements.text()
     * joins all matches with spaces into each field.
     */
    public List<AppArticle> parseArticleData(Document xml_data) {
        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }
        List<AppArticle> result_articles = new ArrayList<>();

        AppArticle current_article;
        String guid, pubDate;

        current_article = new AppArticle();


        guid = xml_data.select("guid").text();
        pubDate = xml_data.select("pubDate").text();


        current_article.guid = guid;
        current_article.pubDate = pubDate;


        // Same pubDate conversion as in updateAppArticles; on failure date stays unset and the
        // error is logged.
        try {
            SimpleDateFormat dt;
            dt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            Date date = dt.parse(current_article.pubDate);
            SimpleDateFormat dt_final = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String date_string = dt_final.format(date);
            current_article.date = date_string;
        } catch (Exception de) {
            Log.e("AppArticle Saver", de.getMessage());
        }


        current_article.title = xml_data.select("item").select("title").text();
        current_article.link = xml_data.select("item").select("link").text();
        current_article.description = xml_data.select("description").text();
        current_article.content = xml_data.select("content|encoded").text();
        current_article.checked = true;
        current_article.author = xml_data.select("author").text();
        current_article.packageId = xml_data.select("package").text();

        current_article.thumbnail = xml_data.select("media|content").attr("url");
        current_article.appTitle = xml_data.select("app_title").text();

        current_article.notAvailableCountries = xml_data.select("not_available_countries").text();

        current_article.rating = xml_data.select("rating").text();
        current_article.version = xml_data.select("version").text();

        current_article.youtubeId = xml_data.select("youtube_id").text();

        current_article.isNew = false;

        current_article.disabled = false;

        current_article.playedSeconds = 0;
        current_article.totalSeconds = 0;

        result_articles.add(current_article);

        return result_articles;

    }

    /**
     * Lists articles newest first. Ordering by the DATE text works because the stored "yyyy-MM-dd
     * HH:mm:ss.SSS" strings sort in time order. SQLite reads "LIMIT a,b" as skip a rows, then
     * return at most b. Only JAN18 has a DISABLED column to filter on.
     */
    private List<AppArticle> getAllArticles(int offset, int limit) {


        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        String query = null;
        switch (getDatabaseVersion()) {
            case DB_VERSION_ORIGINAL:
                query = "SELECT * FROM APP_ARTICLE ORDER BY DATE DESC LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
            case DB_VERSION_JAN16:
                query = "SELECT * FROM APP_ARTICLE ORDER BY DATE DESC LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
            case DB_VERSION_JAN18:
                query = "SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 ORDER BY DATE DESC LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
        }

        return AppArticle.findWithQuery(AppArticle.class, query);

    }

    /**
     * The link is passed as a bound argument. No disabled filter is applied, so disabled articles
     * are returned too.
     */
    public List<AppArticle> getArticlesByLink(String link) {

        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }
        String query = "SELECT * FROM APP_ARTICLE WHERE LINK = ?";
        Log.v(TAG, query);
        return AppArticle.findWithQuery(AppArticle.class, query, link);

    }

    /**
     * Same pattern as getArticlesByLink, matching on YOUTUBE_ID.
     */
    public List<AppArticle> getArticlesByYoutubeId(String youtubeId) {

        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        String query = "SELECT * FROM APP_ARTICLE WHERE YOUTUBE_ID = ?";
        Log.v(TAG, query);
        return AppArticle.findWithQuery(AppArticle.class, query, youtubeId);

    }

    /**
     * On JAN18 databases, clears IS_NEW on every article except the three newest by DATE. Returns
     * 1 on success or a full disk and 0 on other SQLite errors; older schemas return 1 without
     * changes. The specific SQLite exceptions must be caught before SQLiteException because they
     * extend it.
     */
    public int removeNewTagsExcess() {
        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        String query;
        switch (this.getDatabaseVersion()) {
            case DB_VERSION_JAN18:

                query = "UPDATE APP_ARTICLE SET IS_NEW = 0 WHERE ID NOT IN (SELECT ID " +
                        "                FROM APP_ARTICLE " +
                        "                ORDER BY DATE  DESC " +
                        "                  LIMIT 3)";


                try {
                    AppArticle.executeQuery(query);
                } catch (SQLiteFullException q2) {
                    return 1;
                } catch (SQLiteReadOnlyDatabaseException roe) {
                    Log.e(TAG, "ReadOnlyDatabase Exception trying to remove old 'new tags'");
                    return 0;
                } catch (SQLiteDatabaseCorruptException due) {
                    Log.e(TAG, "SQLiteDatabaseCorruptException trying to remove old 'new tags'");
                    return 0;
                } catch (SQLiteException sqle2) {
                    return 0;
                }

                return 1;
            default:
                return 1;
        }
    }


    /**
     * Puts an article back at the top: IS_NEW is set, DATE becomes SQLite's datetime('now') (UTC,
     * "YYYY-MM-DD HH:MM:SS"), and PUB_DATE becomes the current time in RSS style. Because PUB_DATE
     * changes, the next updateAppArticles pass that meets this article's guid sees a different
     * pubDate and rewrites the row from the feed. Return codes match removeNewTagsExcess.
     */
    public int updateAsNewArticle(String article_link) {
        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        // No Locale is given, so day and month names follow the device locale.
        final SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        final String utcTime = df.format(new Date());

        String query;
        switch (this.getDatabaseVersion()) {
            case DB_VERSION_JAN18:

                query = "UPDATE APP_ARTICLE SET IS_NEW = 1,DATE = datetime('now')," +
                        "PUB_DATE = ? " +
                        "WHERE LINK = ?";

                try {
                    AppArticle.executeQuery(query, utcTime, article_link);
                } catch (SQLiteFullException q2) {
                    return 1;
                } catch (SQLiteReadOnlyDatabaseException roe) {
                    Log.e(TAG, "ReadOnlyDatabase Exception trying to update forced first items");
                    return 0;
                } catch (SQLiteDatabaseCorruptException due) {
                    Log.e(TAG, "SQLiteDatabaseCorruptException trying to update forced first items");
                    return 0;
                } catch (SQLiteException sqle2) {
                    return 0;
                }
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Does nothing unless the category's list is already loaded. The backward scan removes any
     * earlier entry with the same id without skipping indices; then the article goes to index 0
     * and the list is flagged as updated.
     */
    public void addRecyclerViewNewItemAndMarkAsUpdated(AppArticle new_item, String category) {
        if (this.mRecyclerViewItemsMap.get(category) != null) {
            // An article listed already (stored again with a new pubDate) leaves its old place.
            List<Object> items = this.getRecyclerViewItemsByCategory(category);
            for (int i = items.size() - 1; i >= 0; i--)
                if (items.get(i) instanceof AppArticle && ((AppArticle) items.get(i)).getId().equals(new_item.getId())) items.remove(i);
            items.add(0, new_item);
            this.mRecyclerViewItemsHasBeenUpdated.put(category, true);
        }
    }

    /**
     * Copies the articles, then inserts a NativeAdElem at first_ad_pos and every ads_gap positions
     * after it, counting the inserted ads. Example: with first_ad_pos 2, ads_gap 5 and 10
     * articles, ads land at indices 2 and 7 and none is appended at the end, because an ad is only
     * inserted before an existing element.
     */
    public List<Object> buildRecyclerViewItems(List<AppArticle> input_array) {

        List<Object> output_array = new ArrayList<>();
        for (int i = 0; i < input_array.size(); i++) {
            output_array.add(input_array.get(i));
        }
        if (this.areAdsEnabled()) {
            int ads_gap = this.getResources().getInteger(R.integer.ads_gap);
            for (int i = this.getResources().getInteger(R.integer.first_ad_pos); i <= output_array.size(); i += ads_gap) {
                if (output_array.size() > i) {
                    if (!(output_array.get(i) instanceof NativeAdElem)) {
                        output_array.add(i, new NativeAdElem());
                    }
                }
            }
        }
        return output_array;
    }

    /**
     * Loads the category from the database on first use and caches it; later calls return the same
     * list instance.
     */
    public List<Object> getRecyclerViewItemsByCategory(String category) {

        if (this.mRecyclerViewItemsMap.get(category) == null) {
            // the category it's not already in memory. Get it from DB
            List<AppArticle> output_array = this.getArticlesByCategory(category);

            this.mRecyclerViewItemsMap.put(category, this.buildRecyclerViewItems(output_array));
        }
        return this.mRecyclerViewItemsMap.get(category);
    }

    /**
     * Created once per category on the cached item list; later calls return the same adapter.
     */
    public RecyclerViewAdapter getRecyclerViewAdapterByCategory(String category) {
        if (this.mRecyclerViewAdaptersMap.get(category) == null) {
            this.mRecyclerViewAdaptersMap.put(category, new RecyclerViewAdapter(this, this.getRecyclerViewItemsByCategory(category), category));
        }
        return this.mRecyclerViewAdaptersMap.get(category);
    }

    /**
     * Returns at most 1000 articles, starting from the newest.
     */
    public List<AppArticle> getArticlesByCategory(String app_category_name) {
        return getArticlesByCategory(app_category_name, 0, 1000);
    }

    /**
     * "all" goes to getAllArticles. Other names join through APP_ARTICLE_CATEGORY_NM to
     * APP_CATEGORY and must match the accent-stripped name stored by updateAppArticles. The name
     * is a bound parameter, and only JAN18 filters out disabled articles.
     */
    private List<AppArticle> getArticlesByCategory(String app_category_name, int offset, int limit) {

        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        if (app_category_name.equals("all")) {
            return getAllArticles(offset, limit);
        }
        String query = null;
        switch (getDatabaseVersion()) {
            case DB_VERSION_ORIGINAL:
                query = "SELECT * FROM APP_ARTICLE" +
                        " JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLEID = APP_ARTICLE.ID)" +
                        " JOIN APP_CATEGORY ON(APP_CATEGORYID = APP_CATEGORY.ID)" +
                        " WHERE (APP_CATEGORY.NAME=?)" +
                        " ORDER BY DATE DESC" +
                        " LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
            case DB_VERSION_JAN16:
                query = "SELECT * FROM APP_ARTICLE" +
                        " JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLEID = APP_ARTICLE.ID)" +
                        " JOIN APP_CATEGORY ON(APP_CATEGORYID = APP_CATEGORY.ID)" +
                        " WHERE (APP_CATEGORY.NAME=?)" +
                        " ORDER BY DATE DESC" +
                        " LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
            case DB_VERSION_JAN18:
                query = "SELECT * FROM APP_ARTICLE" +
                        " JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLEID = APP_ARTICLE.ID)" +
                        " JOIN APP_CATEGORY ON(APP_CATEGORYID = APP_CATEGORY.ID)" +
                        " WHERE (DISABLED!=1)" +
                        " AND " +
                        " (APP_CATEGORY.NAME=?)" +
                        " ORDER BY DATE DESC" +
                        " LIMIT " + Integer.toString(offset) + "," + Integer.toString(limit);
                break;
        }

        // show newest ones first
        return AppArticle.findWithQuery(AppArticle.class, query, app_category_name);

    }

    /**
     * Each category_feeds entry is split on commas and needs at least three fields; the third is
     * the category name, e.g. "x,y,Games" gives "Games". Only the first two entries are loaded.
     * Returns 0 if a non-full SQLite error stops loading, otherwise 1.
     */
    public int preloadFirstTwoRecyclerViewItems() {
        String[] category_feeds = getResources().getStringArray(R.array.category_feeds);
        for (int i = 0; i < category_feeds.length; i++) {
            String[] array_result = category_feeds[i].split(",");
            String app_category_name = array_result[2];

            try {
                this.getRecyclerViewItemsByCategory(app_category_name);
            } catch (SQLiteFullException sdf) {
                return 1;
            } catch (SQLiteException sqe) {
                return 0;
            }
            if (i == 1) {
                break;
            }
        }
        return 1;
    }


    /**
     * Needs the JAN18 DISABLED column and returns false on older schemas or an unknown guid. True
     * means save returned a positive value. Lists already in the memory maps still hold the
     * article until they are rebuilt.
     */
    public boolean markAsDisabledArticle(String guid) {
        if (this.getDatabaseVersion() < DB_VERSION_JAN18) {
            return false;
        }

        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        List<AppArticle> found_articles = AppArticle.find(AppArticle.class, "guid = ?", guid);
        AppArticle current_article;

        if (found_articles.size() == 0) {

            // no article found
            return false;

        } else {

            // article was already retreived before
            current_article = found_articles.get(0);

        }

        current_article.disabled = true;

        long result = current_article.save();
        return result > 0;
    }

    public List<AppArticle> getArticlesBySearchString(String search_string) {


        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        // Doubling single quotes keeps the text inside the quoted SQL literal, e.g. "Bob's"
        // becomes "BOB''S" after uppercasing.
        search_string = search_string.replace("'", "''");

        // Uppercased to compare with the UPPER() columns used on JAN16 and later. On ORIGINAL the
        // raw columns are compared, and SQLite's LIKE ignores case for ASCII letters by default.
        search_string = search_string.toUpperCase();

        String query = null;
        switch (getDatabaseVersion()) {
            case DB_VERSION_ORIGINAL:
                query = "SELECT * FROM APP_ARTICLE" +
                        " WHERE TITLE LIKE " + "'%" + search_string + "%'" +
                        "OR CONTENT LIKE " + "'%" + search_string + "%'" +
                        "OR AUTHOR LIKE " + "'%" + search_string + "%'" +
                        "OR PACKAGE_ID LIKE" + "'%" + search_string + "%'";
                break;
            case DB_VERSION_JAN16:
                query = "SELECT * FROM APP_ARTICLE" +
                        " WHERE UPPER(TITLE) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(CONTENT) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(AUTHOR) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(PACKAGE_ID) LIKE" + "'%" + search_string + "%'" +
                        "OR UPPER(APP_TITLE) LIKE" + "'%" + search_string + "%'";
                break;
            case DB_VERSION_JAN18:
                query = "SELECT * FROM APP_ARTICLE" +
                        " WHERE DISABLED != 1 AND (UPPER(TITLE) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(CONTENT) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(AUTHOR) LIKE " + "'%" + search_string + "%'" +
                        "OR UPPER(PACKAGE_ID) LIKE" + "'%" + search_string + "%'" +
                        "OR UPPER(APP_TITLE) LIKE" + "'%" + search_string + "%')";
                break;
        }


        return AppArticle.findWithQuery(AppArticle.class, query);
    }

    /**
     * Probes the newest column first: a query on DISABLED that succeeds means JAN18. Failing that,
     * a query on APP_TITLE that succeeds means JAN16, else ORIGINAL. Each probe fails with
     * SQLiteException when its column is missing, and the result is cached for the process
     * lifetime.
     */
    private int getDatabaseVersion() {
        if (this.database_version != 0) {
            return this.database_version;
        }
        if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) {
            SugarContext.init(this);
        }

        try {

            // if fails -> no 'disabled'
            String query = "SELECT * FROM APP_ARTICLE WHERE DISABLED == 1";
            AppArticle.findWithQuery(AppArticle.class, query);

            this.database_version = DB_VERSION_JAN18;
        } catch (SQLiteException e) {
            try {
                String query = "SELECT * FROM APP_ARTICLE WHERE APP_TITLE == \"\"";
                AppArticle.findWithQuery(AppArticle.class, query);
                this.database_version = DB_VERSION_JAN16;
            } catch (SQLiteException er) {
                this.database_version = DB_VERSION_ORIGINAL;

            }
        }
        return this.database_version;
    }

    /**
     * Reads a string from the manifest's meta-data. Returns null when the app has no meta-data,
     * the key is missing or the package lookup fails.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return null;
    }

    /**
     * Loads the user's country code from preferences on first use. While it is unknown, nothing is
     * blocked. Matching is exact per comma-separated entry: "US,DE" blocks "DE", but "US, DE" does
     * not, because of the space. The argument must not be null.
     */
    public static boolean isContentLocationBlocked(String not_available_countries, Context context) {
        if (user_ip_location == null) {
            user_ip_location = PreferenceManager.getDefaultSharedPreferences(context).getString(UILApplication.USER_IP_COUNTRY, null);
            if (user_ip_location == null) return false;
        }
        String[] blocked_countries_array = not_available_countries.split(",");
        for (String blocked_country : blocked_countries_array) {
            if (blocked_country.equals(user_ip_location)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The preference is re-read on each call until it yields a non-null value, which is then kept.
     */
    public static String getCurrentUserCountryName(Context context) {
        if (user_country_name == null) {
            user_country_name = PreferenceManager.getDefaultSharedPreferences(context).getString(UILApplication.USER_IP_COUNTRY_NAME, null);
        }
        return user_country_name;
    }

    /**
     * Returns the application instance stored in onCreate.
     */
    public static Context getContext() {
        return UILApplication.instance;
    }

    public static String getImgResizedUrl(Context context, String img_url) {
        String url = context.getString(R.string.resized_img_url);
        String path_with_no_domain = img_url.replace("http://" + context.getString(R.string.app_domain), "");
        String path_base_64 = Base64.encodeToString(path_with_no_domain.getBytes(), 0).replace("\n", "");

        url = url.replace("%app_domain%", context.getString(R.string.app_domain));


        url = url.replace("%dimensions%", "120-h");
        url = url.replace("%base64path%", path_base_64);
        url += ".jpg";
        return url;
    }

    /**
     * Glide first shows a 10% size thumbnail, then cross-fades to the full image.
     */
    public static void loadIcon(Context c, ImageView target, String URL) {
        Glide.with(c).load(URL)
                .thumbnail(0.1f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(target);
    }

    /**
     * Converts dp to pixels for the device density and truncates the result, e.g. 16 dp at density
     * 2.0 gives 32 px.
     */
    public static int dipToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    /**
     * Takes seconds, not milliseconds, e.g. 3725 gives "01:02:05". Hours do not wrap at 24: 90000
     * gives "25:00:00".
     */
    public static String getDateFromMillis(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static Bitmap getBitmapFromURL(Context context, String src, int default_icon) {

        // Permits all operations on the calling thread, so this blocking download can run even on
        // the main thread. The policy stays in place for that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // A null or empty URL, or any IOException below, yields the bundled default_icon. If
            // the data cannot be decoded, decodeStream returns null.
            if (src == null || src.equals("")) {
                return BitmapFactory.decodeResource(context.getResources(),
                        default_icon);
            }
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();

            return BitmapFactory.decodeResource(context.getResources(),
                    default_icon);
        }
    }

    /**
     * Adds up UTF-16 char codes; long strings can overflow int and wrap.
     */
    private int getIntUniqueIdentifier(String string) {
        int result = 0;

        char[] chars = string.toCharArray();
        for (char aChar : chars) {
            result += (int) aChar;
        }
        return result;
    }

    /**
     * Cancels only the notification posted with NOTIFICATION_ID.
     */
    public void cancelNotifications() {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        nMgr.cancel(NOTIFICATION_ID);
    }

    /**
     * Wires the activity's mini controller views to ChromecastManager and registers a listener
     * that shows, hides and updates them. It returns early when no cast app id is configured or
     * casting is unavailable. The layout starts hidden unless getConnectionStatus() returns 1, and
     * is shown when playing or paused callbacks arrive.
     */
    public static void startMiniController(final Activity activity) {


        // Held weakly so the click handlers and cast listener do not keep a finished activity in
        // memory; each of them stops if the reference has been cleared.
        final WeakReference activityRef = new WeakReference(activity);


        if (activity.getString(R.string.chromecast_videoscast_app_id).equals("")) {
            return;
        }

        if (!ChromecastManager.chromecast_available) {
            return;
        }

        View.OnClickListener onPauseClick = new View.OnClickListener() {

            public void onClick(View v) {
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ChromecastManager.sendCastPause();
            }
        };
        activity.findViewById(R.id.minicontroller_pause).setOnClickListener(onPauseClick);

        View.OnClickListener onResumeClick = new View.OnClickListener() {

            public void onClick(View v) {
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ChromecastManager.sendCastResume();

            }
        };
        activity.findViewById(R.id.minicontroller_resume).setOnClickListener(onResumeClick);

        View.OnClickListener onBack30sClick = new View.OnClickListener() {

            public void onClick(View v) {
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                ChromecastManager.sendCastBack(30);

            }
        };
        activity.findViewById(R.id.minicontroller_back_30s).setOnClickListener(onBack30sClick);

        View.OnClickListener onExpandClick = new View.OnClickListener() {

            public void onClick(View v) {
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }

                ChromecastManager.startBigPlayer(activity);

            }
        };
        activity.findViewById(R.id.minicontroller__expand).setOnClickListener(onExpandClick);
        // Tapping the title opens the full player, the same as the expand button.
        activity.findViewById(R.id.minicontroller_title).setOnClickListener(onExpandClick);


        if (ChromecastManager.getInstance().getConnectionStatus() != 1) {
            activity.findViewById(R.id.minicontroller__layout).setVisibility(View.GONE);
        }
        // While content plays, the pause button shows and resume hides; while paused, the reverse.
        // Both callbacks refresh the title. An ended session or ended content hides the whole
        // controller.
        ChromecastManager.getInstance().setListener(new ChromecastManagerListener() {
            @Override
            public void onSessionStarted() {
                super.onSessionStarted();
            }

            @Override
            public void onSessionEnded() {

                super.onSessionEnded();
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.findViewById(R.id.minicontroller__layout).setVisibility(View.GONE);
            }

            @Override
            public void onContentPlaying(int current_duration, int total_duration) {
                super.onContentPlaying(current_duration, total_duration);
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                TextView title_view = (TextView) activity.findViewById(R.id.minicontroller_title);
                String title_text = ChromecastManager.getTitle();
                title_view.setText(title_text);

                // update the visibility of the layout
                activity.findViewById(R.id.minicontroller__layout).
                        setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_pause).
                        setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_resume).
                        setVisibility(View.GONE);

            }

            @Override
            public void onContentPaused(int current_duration, int total_duration) {
                super.onContentPaused(current_duration, total_duration);
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                TextView title_view = (TextView) activity.findViewById(R.id.minicontroller_title);
                String title_text = ChromecastManager.getTitle();
                title_view.setText(title_text);

                // update the visibility of the layout
                activity.findViewById(R.id.minicontroller__layout).
                        setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_pause).
                        setVisibility(View.GONE);
                activity.findViewById(R.id.minicontroller_resume).
                        setVisibility(View.VISIBLE);

            }

            @Override
            public void onContentEnded() {

                super.onContentEnded();
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.findViewById(R.id.minicontroller__layout).
                        setVisibility(View.GONE);

            }
        });
    }

    /**
     * Wraps the default uncaught-exception handler. An exception thrown off the onCreate thread
     * whose top stack frame mentions com.google.android.gms is swallowed. It is still reported to
     * Crashlytics as non-fatal when it has a message that lacks "Results have already been set".
     * Every other exception, including one with a null Throwable, goes to the previous handler, if
     * there was one.
     */
    private void handleGMSBugCrash() {

        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        mUIThreadId = Thread.currentThread().getId();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {

                if (e != null) {
                    if (t.getId() != mUIThreadId && e.getStackTrace() != null && e.getStackTrace().length > 0
                            && e.getStackTrace()[0].toString().contains("com.google.android.gms")) {
                        // ignore exception


                        if (e.getMessage() != null) {
                            if (!e.getMessage().contains("Results have already been set")) {
                                Crashlytics.logException(e);
                            }
                        }

                        return;
                    }
                }

                if (mDefaultExceptionHandler != null) {

                    mDefaultExceptionHandler.uncaughtException(t, e);
                }
            }
        });
    }

    public static RefWatcher getRefWatcher(Context context) {

        return null;
    }

}
