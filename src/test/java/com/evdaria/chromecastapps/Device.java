package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the stand-in server (stubs/server, started by the
 * build), the state a finished first run leaves on a device, running the main looper while
 * the app's background tasks work, and reading a view tree's texts.
 */
public final class Device {

    private Device() {
    }

    public static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 8765)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("no stand-in server on localhost:8765");
    }

    /**
     * The downloaded database and the onboarding flags, as a finished first run leaves them.
     */
    public static void returningUser(Application app) throws IOException {
        String source = app.getString(R.string.downloadable_remote_db);
        File file = app.getDatabasePath(UILApplication.getMetadata(app, "DATABASE"));
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(source).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit()
                .putBoolean(OnboardingActivity.TUTORIAL_WAS_SHOWED, true)
                .putBoolean(OnboardingActivity.NEW_DB_VERSION_DOWNLOADED, true)
                .putString("downloaded_db", source)
                .commit();
    }

    /**
     * Runs the main looper, advancing its clock 100 ms a step, while background threads work,
     * until done answers true or about maxSteps steps have passed. Answers done's last answer.
     */
    public static boolean settle(Callable<Boolean> done, int maxSteps) throws Exception {
        for (int i = 0; i < maxSteps; i++) {
            if (done.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        return done.call();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts of view and its descendants, in layout order, each followed by "|".
     */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String s = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += text(((ViewGroup) view).getChildAt(i));
        return s;
    }
}
