/*
 * Drives UILApplication's article store through updateAppArticles, with documents built by
 * serverFeed or item. One test checks that new guids are inserted, a repeat with the same pubDate
 * is ignored, and a changed pubDate overwrites the stored row. Another shows save falling back to
 * an older column layout. Search is shown to match title, content and app title regardless of
 * case, and to skip disabled articles. The last test puts a forced item on top and keeps only
 * three NEW tags.
 */
package com.evdaria.chromecastapps;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The article store rules of UILApplication, fed the server's RSS or a small inline one. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * ONE is the guid and link of the inline item, and APR1 is its first pubDate.
     */
    private static final String ONE = "http://localhost:8765/one/", APR1 = "Mon, 01 Apr 2024 10:00:00 +0000";

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    /** The server's feed, fetched and parsed as MyJobService does. */
    private void serverFeed() throws Exception {
        app.updateAppArticles(Jsoup.connect("http://localhost:8765/feed/").get());
    }

    private List<AppArticle> item(String guid, String pubDate, String fields) {
        // Wraps guid, link, pubDate and the extra elements in a one-item RSS document read with
        // Jsoup's XML parser, so prefixed tags like content:encoded keep their names.
        return app.updateAppArticles(Jsoup.parse("<rss><channel><item><guid>" + guid + "</guid><link>" + guid
                + "</link><pubDate>" + pubDate + "</pubDate>" + fields + "</item></channel></rss>", "", Parser.xmlParser()));
    }

    private static List<String> titles(List<AppArticle> articles) {
        List<String> titles = new ArrayList<>();
        for (AppArticle a : articles) titles.add(a.title);
        return titles;
    }

    @Test
    public void updateStoresNewAndOverwritesChangedOnly() throws Exception {
        // The list is taken before any update, and the same object later holds the new rows, so
        // the shown list is updated in place.
        List<Object> shownAll = app.getRecyclerViewItemsByCategory("all");
        serverFeed();
        // a plain "Videos" joins the feed's accented "Vídeos"
        item(ONE, APR1, "<title>One</title><category>Videos</category><category>Apps</category>");
        // The count stays at 2, so Videos got no category row of its own.
        assertEquals(2, AppCategory.count(AppCategory.class));
        // The server feed's five articles plus One make 6, with One listed first.
        assertEquals(6, app.getArticlesByCategory("all").size());
        assertEquals("One", app.getArticlesByCategory("all").get(0).title);
        assertEquals(Arrays.asList("One", "Video: how to set up a Chromecast in five minutes",
                "Video: party games you can cast tonight"), titles(app.getArticlesByCategory("Videos")));
        assertEquals("One", app.getArticlesByCategory("Apps").get(0).title);
        assertEquals(6, shownAll.size());
        assertEquals("One", ((AppArticle) shownAll.get(0)).title);

        // same pubDate: the stored row comes back untouched and is not listed again
        AppArticle.executeQuery("UPDATE APP_ARTICLE SET IS_NEW = 0");
        // The returned list holds the stored row, not the incoming Renamed one.
        assertEquals("One", item(ONE, APR1, "<title>Renamed</title>").get(0).title);
        AppArticle stored = app.getArticlesByLink(ONE).get(0);
        assertEquals("One", stored.title);
        assertFalse(stored.isNew);
        // Still 6, so the repeat was not added to the shown list.
        assertEquals(6, shownAll.size());

        // changed pubDate: the same row is overwritten and new again
        item(ONE, "Wed, 03 Apr 2024 10:00:00 +0000", "<title>Renamed</title>");
        List<AppArticle> rows = app.getArticlesByLink(ONE);
        assertEquals(1, rows.size());
        // The same id shows the row was updated where it stood rather than deleted and inserted
        // again.
        assertEquals(stored.getId(), rows.get(0).getId());
        assertEquals("Renamed", rows.get(0).title);
        assertTrue(rows.get(0).isNew);
        assertEquals(6, app.getArticlesByCategory("all").size());
        assertEquals(6, shownAll.size());
        // The shown list's entry carries the new title without a reload.
        assertEquals("Renamed", ((AppArticle) shownAll.get(0)).title);
    }

    @Test
    public void saveFallsBackToTheOlderTableLayout() {
        // a table from before the playback columns: the current layout fails, the older one takes the row
        AppArticle.executeQuery("ALTER TABLE APP_ARTICLE DROP COLUMN PLAYED_SECONDS");
        // With row 41 present, the next row gets id 42, and save returns that id.
        AppArticle.executeQuery("INSERT INTO APP_ARTICLE (ID, TITLE) VALUES (41, 'Old')");
        AppArticle article = new AppArticle();
        article.title = "New";
        article.content = "It's new";
        article.checked = true;
        assertEquals(42, article.save());
        // The stored content has the apostrophe turned into the entity &#8217;.
        assertEquals("It&#8217;s new", AppArticle.findById(AppArticle.class, 42).content);
        // a row that no layout can take is not saved
        AppArticle unchecked = new AppArticle();
        // A return of 0 means no row was written; this article has no fields set, checked
        // included.
        assertEquals(0, unchecked.save());
    }

    @Test
    public void searchFindsByTitleContentAppTitleSkipsDisabled() {
        item(ONE, APR1, "<title>Alpha Guide</title><content:encoded><![CDATA[<p>Beta text</p>]]></content:encoded>"
                + "<app_title>Gamma App</app_title>");
        item("http://localhost:8765/two/", APR1, "<title>It's Delta</title>");
        assertEquals(Arrays.asList("Alpha Guide"), titles(app.getArticlesBySearchString("aLPHA")));
        assertEquals(Arrays.asList("Alpha Guide"), titles(app.getArticlesBySearchString("beta")));
        assertEquals(Arrays.asList("Alpha Guide"), titles(app.getArticlesBySearchString("GAMMA app")));
        // The plain apostrophe in the query still matches the stored title.
        assertEquals(Arrays.asList("It's Delta"), titles(app.getArticlesBySearchString("it's")));
        // True once the article of that link is disabled, and search then leaves it out.
        assertTrue(app.markAsDisabledArticle(ONE));
        assertEquals(0, app.getArticlesBySearchString("alpha").size());
    }

    @Test
    public void forcedItemGoesOnTopAndOnlyThreeNewestStayNew() throws Exception {
        serverFeed();
        // as a fresh database is prepared: forced first items, then the NEW tags trimmed
        app.updateAsNewArticle("http://localhost:8765/cast-games-party-video/");
        // Leaves the NEW tag on the three newest articles only.
        app.removeNewTagsExcess();
        List<AppArticle> all = app.getArticlesByCategory("all");
        assertEquals("Video: party games you can cast tonight", all.get(0).title);
        List<Boolean> isNew = new ArrayList<>();
        for (AppArticle a : all) isNew.add(a.isNew);
        // The feed's five articles give three trues followed by two falses.
        assertEquals(Arrays.asList(true, true, true, false, false), isNew);
    }
}
