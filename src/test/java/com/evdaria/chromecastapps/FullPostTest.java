/*
 * Drives the full-post screen and the screens it opens under Robolectric, against the local server
 * on port 8765. Tests that need stored posts first call Device.returningUser, which copies the
 * database and sets the onboarding flags. Each test then builds an activity from an Intent
 * carrying the extras that screen reads. It lets the main looper run with Device.settle while
 * background loads finish, and checks view texts, visibilities and the Intents the shadow activity
 * recorded. One test deletes a stored row so the post must come from the feed. Another saves a
 * country so the download button leads to the locked-content modal.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullPostTest {

    private static final String HOST = "http://localhost:8765/";

    /**
     * Runs once before any test, so the first test does not fail against a server that is still
     * starting. waitForServer gives up after 100 failed connects, about ten seconds of sleeps.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.waitForServer();
    }

    /**
     * Each call replaces the database file, so row edits made by an earlier call are undone before
     * the screen reads posts.
     */
    private static UILApplication app() throws Exception {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        Device.returningUser(app);
        return app;
    }

    /**
     * setup() drives the activity through create, start and resume with the link extra
     * ScreenFullPost reads.
     */
    private static ScreenFullPost post(UILApplication app, String slug) {
        Intent in = new Intent(app, ScreenFullPost.class).putExtra("link", HOST + slug + "/");
        return Robolectric.buildActivity(ScreenFullPost.class, in).setup().get();
    }

    @Test
    public void storedPost() throws Exception {
        UILApplication app = app();
        ScreenFullPost a = post(app, "photo-frame-for-tv");
        // The condition never holds, so this just advances the looper three 100 ms steps so that
        // posted UI work runs for a post already stored.
        Device.settle(() -> false, 3);
        assertEquals("Photo Frame turns your TV into a slideshow", Device.text(a, R.id.headline));
        // The date is relative to now, so only its shape is checked, e.g. "7 months ago". A post
        // newer than a month would fail this pattern.
        assertTrue(Device.text(a, R.id.dateTextview).matches("\\d+ (months|years) ago"));
        String body = Device.text(a, R.id.content_html);
        // Passing body as the message prints the rendered text on failure. Checking that no <p>
        // remains shows the HTML was rendered, not shown raw.
        assertTrue(body, body.startsWith("Photo Frame shows your albums on the TV") && !body.contains("<p>"));
        ViewGroup gallery = a.findViewById(R.id.mygallery);
        assertEquals(2, gallery.getChildCount());
        assertEquals("Photo Frame", Device.text(a, R.id.app_name_and_version));
        assertEquals(View.VISIBLE, a.findViewById(R.id.goto_download_floatingbtn).getVisibility());
        // Opening a post clears its new flag, while radio-caster, not opened, stays new. The first
        // match in the returned list is used.
        assertFalse(app.getArticlesByLink(HOST + "photo-frame-for-tv/").get(0).isNew);
        assertTrue(app.getArticlesByLink(HOST + "radio-caster/").get(0).isNew);
        ViewGroup cards = a.findViewById(R.id.linear_cards_contenedor);
        // Device.text ends each text with "|", so "|Ad " means a text starting with "Ad " that
        // follows another text in the last card.
        assertTrue(Device.text(cards.getChildAt(cards.getChildCount() - 1)).contains("|Ad "));

        // The download card starts GotoPlay rather than the store directly, passing the store URL
        // built from the package id and the app name.
        a.findViewById(R.id.download_cardview).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(GotoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoframe", play.getStringExtra("app_url"));
        assertEquals("Photo Frame", play.getStringExtra("app_name"));

        ((ViewGroup) gallery.getChildAt(1)).getChildAt(0).performClick();
        // Each gallery item is a group whose first child takes the click. Item 1 opens LoadImage
        // with the second image, the one ending in -2.
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadImage.class.getName(), image.getComponent().getClassName());
        assertEquals(HOST + "images/photo-frame-for-tv-2.png", image.getStringExtra("image_url"));

        // a stored post without a package id has no download button
        AppArticle.executeQuery("UPDATE APP_ARTICLE SET PACKAGE_ID = NULL WHERE LINK = ?", HOST + "radio-caster/");
        // post builds a new activity after the update, so the cleared PACKAGE_ID is read and the
        // floating download button is gone.
        assertEquals(View.GONE, post(app, "radio-caster").findViewById(R.id.goto_download_floatingbtn).getVisibility());
    }

    @Test
    public void postFetchedFromFeed() throws Exception {
        UILApplication app = app();
        // Removing the stored row makes ScreenFullPost fetch the post over the network, which is
        // why the next wait polls the headline for up to 100 steps.
        AppArticle.deleteAll(AppArticle.class, "LINK = ?", HOST + "chromecast-player-app/");
        ScreenFullPost a = post(app, "chromecast-player-app");
        assertTrue(Device.settle(() -> Device.text(a, R.id.headline).length() > 0, 100));
        assertEquals("Cast Player: play your own videos on the TV", Device.text(a, R.id.headline));
        assertTrue(Device.text(a, R.id.content_html).startsWith("Cast Player sends the videos"));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.mygallery)).getChildCount());
        // a rotated screen gets the post's own link back
        Bundle state = new Bundle();
        // The saved state keeps the link under the same "link" key the Intent extra uses.
        a.onSaveInstanceState(state);
        assertEquals(HOST + "chromecast-player-app/", state.getString("link"));

        // A slug the server does not serve must end with the network-error toast, with the
        // progress dialog dismissed rather than left over the screen.
        ScreenFullPost missing = post(app, "no-such-post");
        assertTrue(Device.settle(() -> ShadowToast.shownToastCount() > 0, 100));
        assertEquals(app.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(missing.mProgressDialog.isShowing());
    }

    @Test
    public void imageViewer() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoadImage.class)
                .putExtra("image_url", HOST + "images/photo-frame-for-tv-1.png");
        LoadImage v = Robolectric.buildActivity(LoadImage.class, in).setup().get();
        assertFalse(v.isFinishing());
        ImageView picture = v.findViewById(R.id.loaded_image);
        // The MATRIX scale type is set before the picture arrives. The drawable appears only after
        // the image loads, hence the wait.
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
        assertTrue(Device.settle(() -> picture.getDrawable() != null, 100));
        v.findViewById(R.id.close_dialog_btn).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void gotoPlay() {
        String url = "https://play.google.com/store/apps/details?id=com.example.photoframe";
        // GotoPlay reads these four extras. The same Intent is reused for every launch below.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), GotoPlay.class).putExtra("app_url", url)
                .putExtra("app_icon", HOST + "images/photo-frame-for-tv.png").putExtra("app_name", "Photo Frame")
                .putExtra("is_video", false);
        GotoPlay g = Robolectric.buildActivity(GotoPlay.class, in).setup().get();
        assertEquals("Photo Frame", Device.text(g, R.id.downloading_appname));
        // Declining finishes the dialog, and getNextStartedActivity returns null because nothing
        // was started.
        g.findViewById(R.id.no_back).performClick();
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());

        // A new activity is built because the previous one is finishing.
        g = Robolectric.buildActivity(GotoPlay.class, in).setup().get();
        ((CheckBox) g.findViewById(R.id.ask_again_cb)).setChecked(true);
        g.findViewById(R.id.yes_goto).performClick();
        Intent view = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(g.isFinishing());
        // Ticking the checkbox before accepting stores ASK_AGAIN as true, and the next launch acts
        // on it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(g).getBoolean(GotoPlay.ASK_AGAIN, false));

        // With ASK_AGAIN stored, create alone already opens the URL and finishes, so no click is
        // needed.
        g = Robolectric.buildActivity(GotoPlay.class, in).create().get();
        assertEquals(url, shadowOf(g).getNextStartedActivity().getDataString());
        assertTrue(g.isFinishing());
        // without a link it only closes
        in.removeExtra("app_url");
        // The stored preference still skips the dialog, so create alone decides the outcome here
        // too.
        g = Robolectric.buildActivity(GotoPlay.class, in).create().get();
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void lockedPost() throws Exception {
        UILApplication app = app();
        // ES with its name Spain is saved. The static copies are cleared so the app reads these
        // preferences, not values kept from an earlier test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UILApplication.USER_IP_COUNTRY, "ES")
                .putString(UILApplication.USER_IP_COUNTRY_NAME, "Spain").commit();
        UILApplication.user_ip_location = UILApplication.user_country_name = null;
        ScreenFullPost a = post(app, "radio-caster");
        // With ES saved, radio-caster's download button starts LockedContentModal instead of
        // GotoPlay.
        a.findViewById(R.id.goto_download_floatingbtn).performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(LockedContentModal.class.getName(), in.getComponent().getClassName());
        // The recorded Intent is replayed into a real modal, whose warning uses the saved country
        // name.
        LockedContentModal m = Robolectric.buildActivity(LockedContentModal.class, in).setup().get();
        assertEquals("Not available in Spain", Device.text(m, R.id.not_available_warning));
        assertTrue(Device.text(m, R.id.leaving_textview).startsWith("Radio Caster is not offered"));
        m.findViewById(R.id.yes_goto).performClick();
        // Accepting in the modal opens the referral URL held in a string resource.
        assertEquals(app.getString(R.string.expressVPNreferal), shadowOf(m).getNextStartedActivity().getDataString());
    }
}
