/*
 * A Sugar ORM record for one app article. save first tries Sugar's own save. If that throws an
 * SQLiteException, it falls back to hand-written INSERT OR REPLACE statements for two older
 * APP_ARTICLE column sets, trying the one with more columns first.
 */
package com.evdaria.chromecastapps;

import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.orm.SugarRecord;

public class AppArticle extends SugarRecord {
    String title;
    String appTitle;
    String content;
    String link;
    String guid;
    String description;
    /**
     * isNew, disabled, totalSeconds and playedSeconds are written only by Sugar's own save, not by
     * either fallback insert.
     */
    Boolean isNew;
    /**
     * Both fallback inserts unbox checked, so a null value throws a NullPointerException there.
     */
    Boolean checked;
    Boolean disabled;
    String author;
    String thumbnail;
    String youtubeId;
    String date;
    String packageId;
    String pubDate;
    Integer totalSeconds;
    Integer playedSeconds;
    String rating;
    String version;
    String notAvailableCountries;

    @Override
    public long save() {
        // Only SQLiteException moves on to the fallbacks; other exceptions from Sugar's save
        // propagate to the caller.
        try {
            return super.save();
        } catch (SQLiteException ex) {
            // current schema failed, try older table layouts
        }
        try {
            // A null content or checked field throws in this fallback and again in the next, so
            // save logs the error and returns 0.
            return saveJAN16DatabaseFormat();
        } catch (RuntimeException ex) {
            // fall back to the original table layout
        }
        try {
            return saveOriginalDatabaseFormat();
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            // A return of 0 means no format accepted the row.
            return 0;
        }
    }
    private long saveJAN16DatabaseFormat(){
        // An unset id becomes the last row's id plus one, or 1 in an empty table. For example, a
        // last id of 41 gives 42.
        if (getId() == null) {
            AppArticle lastRow = last(AppArticle.class);
            setId(lastRow == null ? 1 : lastRow.getId() + 1);
        }
        Long res = getId();
        // checked and the id are written into the SQL text itself; all other values are bound as
        // parameters.
        String query = "INSERT OR REPLACE  INTO APP_ARTICLE(DESCRIPTION,CHECKED,TITLE,AUTHOR,LINK,THUMBNAIL,YOUTUBE_ID,PACKAGE_ID,GUID,PUB_DATE,DATE,CONTENT,APP_TITLE,NOT_AVAILABLE_COUNTRIES,RATING,VERSION,ID) VALUES (?," +
                (this.checked ? "1" : "0") + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                res + ")";

        // String.valueOf stores null fields as the text "null". Apostrophes in the content become
        // &#8217;.
        executeQuery(query,
                String.valueOf(this.description),
                String.valueOf(this.title),
                String.valueOf(this.author),
                String.valueOf(this.link),
                String.valueOf(this.thumbnail),
                String.valueOf(this.youtubeId),
                String.valueOf(this.packageId),
                String.valueOf(this.guid),
                String.valueOf(this.pubDate),
                String.valueOf(this.date),
                this.content.replace("'", "&#8217;"),
                String.valueOf(this.appTitle),
                String.valueOf(this.notAvailableCountries),
                String.valueOf(this.rating),
                String.valueOf(this.version));
        // Returns the id, whether it was already set or just assigned above.
        return res;
    }

    /**
     * Writes the same columns as the previous method except APP_TITLE, NOT_AVAILABLE_COUNTRIES,
     * RATING and VERSION, with the same id assignment and the same null handling.
     */
    private long saveOriginalDatabaseFormat() {
        // An unset id becomes the last row's id plus one, or 1 in an empty table.
        if (getId() == null) {
            AppArticle lastRow = last(AppArticle.class);
            setId(lastRow == null ? 1 : lastRow.getId() + 1);
        }
        Long res = getId();
        String query = "INSERT OR REPLACE  INTO APP_ARTICLE(DESCRIPTION,CHECKED,TITLE,AUTHOR,LINK,THUMBNAIL,YOUTUBE_ID,PACKAGE_ID,GUID,PUB_DATE,DATE,CONTENT,ID) VALUES (?," +
                (this.checked ? "1" : "0") + ",?,?,?,?,?,?,?,?,?,?," +
                res + ")";
        executeQuery(query,
                String.valueOf(this.description),
                String.valueOf(this.title),
                String.valueOf(this.author),
                String.valueOf(this.link),
                String.valueOf(this.thumbnail),
                String.valueOf(this.youtubeId),
                String.valueOf(this.packageId),
                String.valueOf(this.guid),
                String.valueOf(this.pubDate),
                String.valueOf(this.date),
                this.content.replace("'", "&#8217;"));
        return res;
    }
}
