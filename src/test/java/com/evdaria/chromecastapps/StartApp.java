package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, left out of the default test run. Robolectric is the
 * host: it launches the launcher activity, follows each activity the app starts, prints each
 * screen's visible text and writes a PNG of it under target/screens/.
 *
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dfirst_run=true] [-Ddeep_link=http://localhost:8765/radio-caster/]
 *
 * The stand-in server (stubs/server) is started by the build before the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_STEPS = 12;
    private static final File SCREENS = new File("target/screens");

    @BeforeClass
    public static void waitForServer() throws InterruptedException {
        Device.waitForServer();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareDevice(app);

        Intent intent = new Intent(app, OnboardingActivity.class);
        String deepLink = System.getProperty("deep_link", "");
        if (!deepLink.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        SCREENS.mkdirs();

        List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
        ActivityController<? extends Activity> current = launch(OnboardingActivity.class, intent);
        int screen = 0;
        for (int step = 0; step < MAX_STEPS; step++) {
            Activity activity = current.get();
            if (!activity.isDestroyed()) {
                settle(activity);
                show(activity, ++screen);
            }

            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null && started.getComponent() == null) {
                System.out.println("StartApp: intent for outside the app: " + started);
            }
            if (started == null) {
                // the tutorial waits for the user: tap its next button
                View next = activity.findViewById(R.id.next);
                if (activity instanceof OnboardingActivity && next != null && next.isShown()) {
                    System.out.println("StartApp: tap \"" + ((TextView) next).getText() + "\"");
                    next.performClick();
                    continue;
                }
                break;
            }
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // a finished activity goes before the next one starts, so its late callbacks find it destroyed
            boolean finishing = activity.isFinishing();
            if (!activity.isDestroyed()) {
                current.pause();
                if (finishing) {
                    current.stop().destroy();
                }
            }
            ActivityController<? extends Activity> following = launch(type, started);
            if (!finishing) {
                stopped.add(current.stop());
            }
            current = following;
        }

        if (!current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        for (ActivityController<? extends Activity> controller : stopped) {
            controller.destroy();
        }
        // Robolectric's teardown ends the app with its own onTerminate() (calling it here as well
        // would run it twice).
    }

    /**
     * Like setup(), except that, as on a device, an activity that finishes in onCreate is destroyed
     * before anything else runs.
     */
    private static ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            return controller.destroy();
        }
        return controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
    }

    /**
     * Robolectric gives every run a new device. A first run keeps it empty; otherwise it gets what
     * a finished first run leaves behind.
     */
    private static void prepareDevice(Application app) throws IOException {
        if (Boolean.getBoolean("first_run")) {
            System.out.println("StartApp: first run");
        } else {
            Device.returningUser(app);
            System.out.println("StartApp: returning start");
        }
    }

    /**
     * Runs the main looper (advancing its clock) while background tasks and threads work, until an
     * activity start is pending (at once if the activity has finished) or the time is up.
     */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (shadowOf(activity.getApplication()).peekNextStartedActivity() != null && (i >= 20 || activity.isFinishing())) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    private static void show(Activity activity, int screen) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name);
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        // drawing also runs what waits for a drawn frame (a pager's scroll): read the text after it
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // a picture's cross-fade starts on that first frame: draw again once it is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        printText(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printText(dialog.getWindow().getDecorView());
        }
        File file = new File(SCREENS, String.format("%02d-%s.png", screen, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
    }

    /**
     * A view animation (e.g. a fade-in) starts on the first frame drawn, and Robolectric draws no
     * frames: end them so the PNG shows the screen as it settles.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                endAnimations(group.getChildAt(i));
            }
        }
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
