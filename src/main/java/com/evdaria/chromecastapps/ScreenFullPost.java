/*
 * Shows one blog post full-screen: the post is looked up by its link in the local database, or
 * fetched and parsed from the site's feed when absent, and then buildScreen fills the collapsing
 * header, text, image gallery, download controls and an optional native ad. onCreate reads the
 * link from the intent or the saved state and either builds at once or starts
 * BlogSinglePostLoader, whose showResult calls buildScreen later. The field article must be set
 * before buildScreen runs, because every view reads from it. The App Indexing client is connected
 * in buildScreen and disconnected in onStop or onBackPressed, while the progress dialog and the
 * native ad are released in onDestroy.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.orm.SugarContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ScreenFullPost extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this screen; it is written in onCreate from the
     * database and replaced by the loader on a network hit.
     */
    static private List<AppArticle> category_articles;

    /**
     * getPostType returns VIDEO_POST when the article has a non-empty youtubeId, and APP_POST
     * otherwise.
     */
    final static public int VIDEO_POST = 1;
    final static public int APP_POST = 2;


    final Context context = this;




    /**
     * Set either from the database in onCreate or from the first parsed feed item in showResult;
     * buildScreen and the click listeners read it.
     */
    public AppArticle article;

    private String link;
    /**
     * Built in onCreate, connected and given a view action in buildScreen, and disconnected in
     * onStop and onBackPressed.
     */
    private GoogleApiClient mClient;
    /**
     * Taken from the shared ad cache in buildScreen and destroyed in onDestroy.
     */
    private NativeAd native_ad;
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The key "link" must match the one read in onCreate.
        if (link!=null) savedInstanceState.putString("link", link);


        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Created by the loader's onPreExecute and dismissed either by showResult or by onDestroy,
     * whichever comes first.
     */
    ProgressDialog mProgressDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_full_post);

        Toolbar toolbar = findViewById(R.id.full_post_toolbar);
        setSupportActionBar(toolbar);

        // Only builds the client; connecting is left to buildScreen, so no connection exists until
        // a post is shown.
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        }

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // On a restore, the saved bundle carries the same "link" key written by
        // onSaveInstanceState, so both sources are read the same way.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        link = extras.getString("link");

        Crashlytics.log(Log.ERROR, "Chromecast", "link:"+link);

        //-- Load the posts with this link from the database
        category_articles = ((UILApplication) getApplication()).getArticlesByLink(link);


        // A database hit builds the screen synchronously. Otherwise the loader is given the link
        // with "feed/?withoutcomments=1" appended, and buildScreen only runs once that fetch
        // succeeds.
        if (category_articles.size() > 0) {

            ((UILApplication) getApplication()).userAction("Showed_Post", category_articles.get(0).title);
            article = category_articles.get(0);

            // If this item is a NEW ITEM, let's mark as not new
            if (article.isNew!=null && article.isNew) {

                // Opening an article means that it's not new anymore:
                if (!SugarContext.getSugarContext().getSugarDb().getDB().isOpen()) SugarContext.init(this);
                // save() writes through Sugar ORM, which is why its database is re-initialised
                // just above when it is found closed.
                article.isNew = false;
                article.save();
            }


            buildScreen();

        } else {
            //Get from NET
            new BlogSinglePostLoader(this).execute(link+"feed/?withoutcomments=1");
        }

    }


    /**
     * Fetches and parses the post feed off the main thread. doInBackground delegates to loadPost
     * and onPostExecute to showResult; the parsed list and the success flag pass between them
     * through the fields articles and articlesLoaded, not through the returned value.
     */
    private static class BlogSinglePostLoader extends AsyncTask {

        List<AppArticle> articles;
        /**
         * Stays false unless the fetched document contained a channel element and parsing returned
         * without an exception.
         */
        boolean articlesLoaded;

        Document document = null;

        private WeakReference<ScreenFullPost> activityReference;

        // only retain a weak reference to Screen single Post activity
        BlogSinglePostLoader(ScreenFullPost context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ScreenFullPost activity = activityReference.get();
            // When the activity is already gone, no dialog is created; showResult also returns
            // early in that case, so nothing tries to dismiss it.
            if (activity == null)  return;

            activity.mProgressDialog = new ProgressDialog(activity);
            activity.mProgressDialog.setTitle(activity.getString(R.string.downloading_title));
            activity.mProgressDialog.setMessage(activity.getString(R.string.server_request));
            activity.mProgressDialog.setIndeterminate(true);
            // The bar is indeterminate, so the horizontal style only shows activity and not real
            // progress.
            activity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            activity.mProgressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPost(params);
        }

        /**
         * Always returns null. Network errors, parse errors and a non-string parameter are all
         * caught and logged, and they leave articlesLoaded false, which showResult reports as a
         * connection error.
         */
        protected String loadPost(Object... hParam) {

            ScreenFullPost activity = activityReference.get();
            if (activity==null) return null;

            String dataOut = null;
            try{
                if (hParam[0]!= null) {//If Http_Url is not null
                    document = Jsoup.connect((String) hParam[0]).get();
                    // Only a document whose serialised form contains "<channel>" is treated as an
                    // RSS feed and handed to parseArticleData; anything else counts as a failure.
                    if (document.toString().contains("<channel>")) {//if correct XML
                        articles = ((UILApplication) activity.getApplication()).parseArticleData(document);

                        articlesLoaded = true;
                    }
                }

            }catch (Exception e) {
                Log.e("PostsFragment", e.toString());
            }
            return dataOut;
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        /**
         * On success, the static list is replaced, the first parsed item becomes the activity's
         * article and the screen is built; on failure, only a toast is shown and the screen stays
         * empty.
         */
        protected void showResult(String dataOut) {
            super.onPostExecute(dataOut);

            ScreenFullPost activity = activityReference.get();
            if (activity==null) return;

            activity.mProgressDialog.dismiss();
            if (articlesLoaded) {
                category_articles = articles;

                activity.article = articles.get(0);
                activity.buildScreen();
            } else {
                Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStop() {

        // Pairs with the connect in buildScreen.
        if (mClient != null) {
            mClient.disconnect();
        }
        super.onStop();
    }


    @Override
    public void onBackPressed() {

        // Disconnects and finishes directly instead of calling the superclass, so the client is
        // released even though onStop will also try.
        if (mClient != null) {
            mClient.disconnect();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog of a fetch still running closes with the screen, so its window does not leak.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        //////////////Start ADs
        if (native_ad!=null) {
            // The field is nulled so a second onDestroy pass cannot destroy the same ad twice.
            native_ad.destroy();
            native_ad = null;
        }
        //////////////End ADs
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.full_post_toolbar_actions, menu);

        // Wires the cast button from BaseActivity onto the menu item that was just inflated.
        setUpCastButton(menu, R.id.full_post_media_route_menu_item);

        return true;
    }


    /**
     * Records a "Share" user action and builds a plain-text ACTION_SEND intent. Its subject is
     * share_subject with "%s" replaced by the title, and its body is the share_content resource.
     */
    private Intent getDefaultShareIntent(String title, String url){
        ((UILApplication)getApplication()).userAction("Share", title);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");

        // Email Subject
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject).replace("%s", title));

        // Email Body
        intent.putExtra(
                android.content.Intent.EXTRA_TEXT, getString(R.string.share_content));

        return  intent;
    }



    /**
     * Turns post HTML into a reduced form for HtmlTextView, and returns null unchanged. Before
     * parsing, the regexes drop the gallery heading, any text from the first "{" to the last "}"
     * on a line (so "a{b}c{d}e" becomes "ae"), comments containing no ">", and every tag other
     * than p, b and a. For example, "<h2>Hi</h2><p>x<br/></p>" becomes "Hi<p>x</p>", because in
     * "br" the b is followed by "r".
     */
    private String extractText(String contentHTML) {

        if (contentHTML!=null) {

            Document doc = Jsoup.parse(contentHTML
                            .replace("<h2><strong>Photo Gallery:</strong></h2>", "")
                            .replaceAll("\\{.*\\}", "")
                            .replaceAll("<!--[^>]*-->","")
                            .replaceAll("<(?!\\/?[pba](?=>|\\s.*>))\\/?.*?>", "")
            );

            //Select and remove images from text
            Elements images = doc.select("img");
            images.remove();

            //Remove empty links and the movie promo link
            for (Element link : doc.select("a")) {
                // Links with no visible text, or whose text is exactly the movie promo label, are
                // removed together with their contents.
                if (link.text().equals("") || link.text().equals("Enjoy The Movie!") ) {
                    link.remove();
                }
            }


            Elements paragraphs = doc.select("p");

            //Remove empty paragraphs
            String text;
            for (Element el : paragraphs) {
                text = el.text();
                text = text.replace("&nbsp;", "");
                text = text.trim();
                // Element.text() has already decoded "&nbsp;" into U+00A0, and String.trim() does
                // not strip U+00A0. This step is what removes it, so paragraphs holding only
                // non-breaking spaces count as empty.
                text = text.replaceAll(String.valueOf('\u00a0'), "");
                // A paragraph is dropped when it has no text, or when only spaces and non-breaking
                // spaces remain; for example, "<p>&nbsp; </p>" is removed.
                if (!el.hasText() || el.text().equals("") || text.equals("")) el.remove();
            }


            // Jsoup.parse always builds a body, so first() finds one. Serialising only its
            // children leaves out the html, head and body wrappers.
            contentHTML = doc.select("body").first().children().toString();
        }

        return contentHTML;

    }


    /**
     * Collects, in document order, the src of each img tag except badges, emoji and YouTube
     * thumbnails, judged by the alt and src attributes. It returns an empty list when none are
     * left.
     */
    private ArrayList<String> extractImages(String htmlContent){

        ArrayList<String> images = new ArrayList<>();

        Document doc = Jsoup.parse(htmlContent);

        Elements eImages = doc.getElementsByTag("img");
        for (Element el : eImages) {

            //Avoid Play Badge Images
            if (el.attr("alt").equals("play_badge") || el.attr("alt").contains("badge") || el.attr("src").contains("play-badge") || el.attr("src").contains("emoji") || el.attr("src").contains("yt-thumb")) {

            } else {
                images.add(el.attr("src"));
            }
        }

        return images;
    }


    /**
     * Requires article to be set. It registers the App Indexing view action, fills the header and
     * content for either a video or an app post, builds the screenshot gallery, wires the download
     * card and the floating button, and appends a cached native ad when ads are enabled.
     */
    private void buildScreen(){

        // The click listeners below go through this weak reference and do nothing once the
        // activity has been collected.
        final WeakReference<ScreenFullPost> activityRef = new WeakReference<ScreenFullPost>(this);

        ///////// APP INDEXING
        mClient.connect();

        String appUriBase = "android-app://" + getApplicationContext().getPackageName();
        Uri appUri = Uri.parse(appUriBase + "/http/" + article.link.replace("http://", ""));
        Action viewAction = Action.newAction("http://schema.org/ViewAction", article.title + " - " + getString(R.string.app_name), Uri.parse(article.link), appUri);
        AppIndex.AppIndexApi.start(mClient, viewAction);
        ////////

        String display_app_name;
        // The display name falls back to the package id when the post has no app title.
        if (article.appTitle!=null && !article.appTitle.equals("")) {
            display_app_name = article.appTitle;
        } else {
            display_app_name = article.packageId;
        }


        TextView dateTextview       = findViewById(R.id.dateTextview);
        TextView headline       = findViewById(R.id.headline);
        final HtmlTextView content_html            = findViewById(R.id.content_html);
        TextView app_name_and_version = findViewById(R.id.app_name_and_version);
        app_name_and_version.setText(display_app_name);


        // The default download target is the market_url resource; the branches below replace it
        // with a YouTube or Play link.
        final String download_link = getString(R.string.market_url);
        final String apk_url       = article.packageId;
        final String thumbnail     = article.thumbnail;
        String content     = article.content;


        //Icon Behaviour

        CollapsingToolbarLayout toolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolBarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(context, R.font.family_fatbold));
        toolBarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(context, R.font.family_bold));

        //If it's an app, not a normal post...
        if (article.appTitle!=null && !article.appTitle.equals("")) {
            // App posts show the app name in the toolbar and keep the post title as the headline.
            toolBarLayout.setTitle(display_app_name);
            headline.setText(article.title);

        } else {
            //Non-Android App Post
            toolBarLayout.setTitle(article.title);
            // Other posts put the title in the toolbar and hide the headline.
            headline.setVisibility(View.GONE);
        }

        ////////////////////////////
        //////BUILD POST
        ///////////////////////////

        //************HEADER BACKGROUND ICON

        ImageView download_btn_icon        = (ImageView) findViewById(R.id.download_btn_icon);
        Glide.with(this)
                .load(article.thumbnail)
                .apply(RequestOptions.fitCenterTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(download_btn_icon);
        ImageView background_icon = (ImageView) findViewById(R.id.background_icon);
        ImageView top_icon = (ImageView) findViewById(R.id.top_icon);
        //************END//HEADER BACKGROUND ICON

        String download_link_temp = download_link;


        dateTextview.setText(Util.humanTime(getBaseContext(), article.pubDate));

        // Video posts point the download link and the header background at the video id templates.
        // Their top icon becomes a play overlay that hands the video to the Chromecast player.
        if (getPostType()==VIDEO_POST) {
            download_link_temp = getString(R.string.youtube_link).replace("%video_id", article.youtubeId);

            Glide.with(this)
                    .load(getString(R.string.youtube_image_path).replace("%video_id", article.youtubeId))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(background_icon);
            background_icon.setAlpha(new Float(1));

            top_icon.setImageResource(R.drawable.ic_play_circle_outline_white_48dp_bgblack);
            top_icon.setAlpha(new Float(0.8));
            // setPadding takes pixels, so this inset does not scale with screen density.
            top_icon.setPadding(120,120,120,120);
            top_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ScreenFullPost activity = activityRef.get();
                    if (activity == null) return;

                    // The player data must be set before startBigPlayer, which opens the player.
                    ChromecastManager.setChromecastPlayerData(activity.article.youtubeId, activity.article.thumbnail, activity.article.title);
                    ChromecastManager.startBigPlayer(activity);
                }
            });

        } else {

            // Fill header icons with the post thumbnail
            Glide.with(this)
                    .load(article.thumbnail)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(top_icon);
            Glide.with(this)
                    .load(article.thumbnail)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(background_icon);

            if (apk_url != null && apk_url != "") {
                // Non-video posts with a package id get the play_link template, with %package_name
                // replaced by that id.
                download_link_temp = getString(R.string.play_link).replace("%package_name", apk_url);
            }
        }
        // Images are taken from the raw content before it is rewritten below, because extractText
        // removes the img tags.
        ArrayList<String> images = extractImages(content);


        // Content wrapped in "<pre><code>" is shown as plain text. The wrapper tags are stripped
        // and only &gt; and &lt; are unescaped. setTextSize(8) is in sp.
        if (content.startsWith("<pre><code>")) {
            content = content.replace("<pre>", "").replace("<code>", "").replace("</pre>", "").replace("</code>", "");
            content = content.replace("&gt;",">").replace("&lt;","<");
            content_html.setText(content);
            content_html.setTextSize(8);

        } else {
            // Only the p, b and a structure that extractText keeps reaches setHtml.
            content = extractText(content);

            content_html.setHtml(content);

            content_html.setTypeface(ResourcesCompat.getFont(context, R.font.family_light));
        }


        //**************IMAGE GALLERY
        LinearLayout gallery = ((LinearLayout) findViewById(R.id.mygallery));

        Integer	icon_width;
        Integer	icon_height;
        DisplayMetrics metrics;

        for (final String src : images) {

            icon_width = ViewGroup.LayoutParams.WRAP_CONTENT;
            icon_height = UILApplication.dipToPixels(ScreenFullPost.this, 180);

            // With one or two images, they share the screen width less 32 dp. For example, on a
            // 1080 px screen where dipToPixels returns 96 for 32 dp, two images get (1080 - 96) /
            // 2 = 492 px each. With three or more images, each is 180 dp high and as wide as its
            // content. The size is never zero inside this loop, so the division is always defined.
            if (images.size()<3) {
                metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                icon_width = ((metrics.widthPixels - UILApplication.dipToPixels(ScreenFullPost.this, 32))/images.size());
                icon_height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Each image sits in its own centred wrapper, and the wrappers are added to the
            // gallery in the same order as the images.
            LinearLayout layoutInside = new LinearLayout(getApplicationContext());
            layoutInside.setLayoutParams(new ViewGroup.LayoutParams(icon_width, icon_height));
            layoutInside.setGravity(Gravity.CENTER);


            ImageView iv = new ImageView(getApplicationContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(icon_width, icon_height));
            iv.setScaleType(ImageView.ScaleType.CENTER);

            Glide.with(this)
                    .load(src)
                    .apply(RequestOptions.fitCenterTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ScreenFullPost activity = activityRef.get();
                    if (activity == null) return;

                    //Google Analytics
                    Tracker mTracker = ((UILApplication) activity.getApplication()).getTracker(UILApplication.TrackerName.APP_TRACKER);
                    // The analytics event is sent before the full-size viewer opens, with the
                    // image URL as its label.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Screenshot")
                            .setAction("OpenBig")
                            .setLabel(src)
                            .build());
                    // Load
                    Intent intent = new Intent(activity,LoadImage.class);
                    // LoadImage receives the tapped image under the "image_url" key.
                    intent.putExtra("image_url", src);
                    activity.startActivity(intent);
                }
            });
            layoutInside.addView(iv);
            gallery.addView(layoutInside);
        }
        //**************IMAGE GALLERY - END



        //************DOWNLOAD LINK
        if (apk_url!=null && !apk_url.equals("") ) {

            // The download card is only active when the post has a package id; otherwise it is
            // hidden below.
            final String download_link_tmp0 = download_link_temp;
            CardView download_cardview = (CardView) findViewById(R.id.download_cardview);
            download_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ScreenFullPost activity = activityRef.get();
                    if (activity == null) return;

                    // The link is read from a final copy made when the screen was built, while the
                    // blocked-country list is read from the current article when the card is
                    // tapped.
                    showDownloadModalActivity(activity, activity.article.notAvailableCountries, download_link_tmp0, thumbnail, display_app_name, false);
                }
            });

        } else {
            CardView download_cardview = (CardView) findViewById(R.id.download_cardview);
            download_cardview.setVisibility(View.GONE);
        }
        //************END //DOWNLOAD LINK

        getPostType();

        //************FLOATING DOWNLOAD BUTTON
        FloatingActionButton floatingactionbutton = (FloatingActionButton) findViewById(R.id.goto_download_floatingbtn);
        final String download_link_tmp1 = download_link_temp;
        final String thumbImage      = article.thumbnail;

        // If there's no app associated to the post
        if (article.packageId == null || article.packageId.equals("")) {
            // Remove behavior from floating button
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) floatingactionbutton.getLayoutParams();
            // The params are detached from their behavior and anchor (-1, which is View.NO_ID)
            // before the button is hidden.
            params.setBehavior(null); //should disable the behavior
            params.setAnchorId(-1);
            floatingactionbutton.setLayoutParams(params);

            //Not android app. Remove floating button
            floatingactionbutton.setVisibility(View.GONE);
        }

        // The listener is attached even when the button has been hidden above.
        floatingactionbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ScreenFullPost activity = activityRef.get();
                if (activity == null) return;

                showDownloadModalActivity(activity, activity.article.notAvailableCountries, download_link_tmp1, thumbImage, display_app_name, false);
            }
        });
        //************FLOATING DOWNLOAD BUTTON - END


        //////////////Start ADs
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An ad is only added when ads are enabled and the cache returns one. The instance is kept
        // in native_ad so onDestroy can release it.
        if (((UILApplication)getApplication()).areAdsEnabled()) {

            native_ad = UILApplication.native_ad_cache.getAd();

            if (native_ad!=null) {
                LinearLayout cards_contenedor = (LinearLayout) findViewById(R.id.linear_cards_contenedor);
                cards_contenedor.addView(native_ad.getAdView());
            }

        }

        //////////////End ADs

    }


    /**
     * An empty or null youtubeId makes the post an APP_POST.
     */
    private int getPostType() {
        if (article.youtubeId!=null && !article.youtubeId.equals("")) {
            return VIDEO_POST;
        } else {
            return APP_POST;
        }
    }

    /**
     * When the user's country is in the post's blocked list, LockedContentModal opens with a
     * string resource as app_url in place of the download link, plus the user's country name.
     * Otherwise a download click is recorded and GotoPlay opens with the link, icon, name and
     * video flag.
     */
    private static void showDownloadModalActivity (Activity activity, String notAvailableCountries, String app_url, String app_icon, String app_name, Boolean is_video) {
        if (notAvailableCountries != null && UILApplication.isContentLocationBlocked(notAvailableCountries, activity)) {
            Intent intent = new Intent(activity, LockedContentModal.class);
            intent.putExtra("app_url", activity.getString(R.string.expressVPNreferal));
            intent.putExtra("app_icon", app_icon);
            intent.putExtra("app_name", app_name);
            intent.putExtra("user_country_name", UILApplication.getCurrentUserCountryName(activity));
            activity.startActivity(intent);
        } else {
            ((UILApplication) activity.getApplication()).userAction("Click_Float_Download_Button", app_url);
            Intent intent = new Intent(activity, com.evdaria.chromecastapps.GotoPlay.class);
            intent.putExtra("app_url",  app_url);
            intent.putExtra("app_icon", app_icon);
            intent.putExtra("app_name", app_name);
            intent.putExtra("is_video", is_video);
            activity.startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes this screen in the same way as finish().
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
