/*
 * Checks when the app's rating prompt appears and what each of its choices does. Launches are
 * counted through AppRaterCustomized.app_launched, and the tests read or rewrite the state it
 * keeps in its SharedPreferences. launch repeats app_launched and asserts that no screen starts
 * before its last call. choose opens the prompt screen from the intent the app started and taps
 * one button. The tests cover a prompt on the seventh launch, one after enough days, and what
 * happens after later, rate, no thanks and a new version.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {

    /**
     * Built anew for each test, since JUnit makes one instance per test method; app_launched gets
     * it as its context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The prompt's own preferences, opened in mode 0 (private), so a test can read or rewrite the
     * first-launch time.
     */
    private final SharedPreferences prefs = activity.getSharedPreferences(AppRaterCustomized.PREF_NAME, 0);

    @BeforeClass
    public static void server() throws InterruptedException {
        Device.waitForServer();
    }

    /** Launches the app's main screen as often as given (app_launched, as ScreenPosts.onCreate calls it): the prompt only at the last, if at all. */
    private Intent launch(int times) {
        for (int i = 0; i < times; i++) {
            AppRaterCustomized.app_launched(activity);
            Intent prompt = shadowOf(activity).getNextStartedActivity();
            // Any prompt before the last launch fails the test; a null prompt at the last launch
            // also lands here, so the loop ends and null is returned.
            if (i < times - 1 || prompt == null) assertNull(prompt);
            else return prompt;
        }
        return null;
    }

    /** The prompt screen as the app starts it, after a tap on the given choice. */
    private AppRatrCustomScreen choose(Intent prompt, int choice) {
        assertEquals(AppRatrCustomScreen.class.getName(), prompt.getComponent().getClassName());
        AppRatrCustomScreen screen = Robolectric.buildActivity(AppRatrCustomScreen.class, prompt).setup().get();
        assertEquals("Do you like Chromecast Apps?", Device.text(screen, R.id.appratr_title));
        screen.findViewById(choice).performClick();
        // Every choice closes the prompt screen.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void promptAfterSevenLaunchesThenLaterThenRate() throws Exception {
        // Six launches give no prompt; ScreenPosts.onCreate makes the seventh.
        assertNull(launch(6));
        Device.returningUser(RuntimeEnvironment.getApplication());
        ScreenPosts posts = Robolectric.buildActivity(ScreenPosts.class).setup().get();
        choose(shadowOf(posts).getNextStartedActivity(), R.id.appratr_later);

        // remind me later: the count starts again
        AppRatrCustomScreen screen = choose(launch(7), R.id.appratr_rate_5);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.evdaria.chromecastapps", market.getDataString());
        // After rating, twenty more launches never prompt again.
        assertNull(launch(20));
    }

    @Test
    public void promptFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Seven launches counted against the Application rather than an Activity still start the
        // prompt, which shows up among the application's started activities.
        for (int i = 0; i < 7; i++) AppRaterCustomized.app_launched(app);
        assertEquals(AppRatrCustomScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promptAfterDaysThenNoThanksThenNewVersionThenFeedback() {
        assertNull(launch(1));
        long first = prefs.getLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, 0);
        // Moves the first launch back by 3 * 24 * 3600 * 1000 = 259,200,000 ms (three days), so
        // the second launch prompts although only two launches have been counted.
        prefs.edit().putLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, first - 3 * 24 * 3600 * 1000L).commit();
        choose(launch(1), R.id.appratr_no_thanks);
        // A first launch 1 ms after the epoch is long past any day limit, yet after no thanks
        // twenty launches stay silent.
        prefs.edit().putLong(AppRaterCustomized.PREF_FIRST_LAUNCHED, 1).commit();
        assertNull(launch(20));

        // a new version starts over (the version check is off by default; the first checked launch counts as new)
        AppRaterCustomized.setVersionCodeCheckEnabled(true);
        try {
            AppRatrCustomScreen screen = choose(launch(7), R.id.appratr_feedback);
            Intent feedback = shadowOf(screen).getNextStartedActivity();
            assertEquals(ExternalWeb.class.getName(), feedback.getComponent().getClassName());
            // Feedback opens the app's ExternalWeb screen on the server's feedback page, with its
            // title passed as an extra.
            assertEquals("http://localhost:8765/feedback/", feedback.getStringExtra("url"));
            assertEquals("Send us your feedback", feedback.getStringExtra("title"));
            assertNull(launch(20));
        } finally {
            // The flag is static state of AppRaterCustomized, so it is turned off again even if an
            // assertion fails, keeping it out of the other tests.
            AppRaterCustomized.setVersionCodeCheckEnabled(false);
        }
    }
}
