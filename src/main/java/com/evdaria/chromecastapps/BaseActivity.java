/*
 * Registers a connectivity receiver on every resume and unregisters it on the matching pause, so
 * its callbacks only arrive while the activity is in front. Those callbacks show or hide the error
 * layout through a weak reference to the activity. Subclasses call setUpCastButton while building
 * their options menu, after inflating a menu that holds the media route item.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.framework.CastButtonFactory;

import java.lang.ref.WeakReference;

/**
 * Common parent of the app's toolbar activities: while one is in front it cancels the post
 * notification, shows internet_error_layout when there is no connection and runs the mini controller.
 * Their menus get the cast button from setUpCastButton.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Replaced on every onResume, and onPause hands back whichever receiver the last resume
     * registered.
     */
    private BroadcastReceiver check_internet_receiver;

    @Override
    public void onResume() {
        super.onResume();
        ((UILApplication) getApplication()).cancelNotifications();//Cancel all notifications
        // The callbacks read the activity through this reference and skip their work when it
        // returns null.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(this);
        check_internet_receiver = CheckInternetBroadcast.registerCheckInternetReceiver(this, new CheckInternetListener() {
            @Override
            public void onInternetFound() {
                super.onInternetFound();
                Activity activity = activityRef.get();
                // INVISIBLE rather than GONE, so the error layout keeps its space in the screen.
                if (activity != null) activity.findViewById(R.id.internet_error_layout).setVisibility(View.INVISIBLE);
            }
            @Override
            public void onInternetNotFound() {
                super.onInternetNotFound();
                Activity activity = activityRef.get();
                if (activity==null) return;
                // The layout is shown and the event logged only on a change from hidden, so
                // repeated not-found callbacks log one NoInternet_floaterror event per outage
                // rather than one per callback.
                if ( activity.findViewById(R.id.internet_error_layout).getVisibility() != View.VISIBLE) {
                    activity.findViewById(R.id.internet_error_layout).setVisibility(View.VISIBLE);
                    ((UILApplication) activity.getApplication()).userAction("NoInternet_floaterror", "");
                }
            }
        });

        UILApplication.startMiniController(this);//Chromecast mini controller
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume and passes the receiver that call returned.
        CheckInternetBroadcast.unregisterCheckInternetReceiver(this, check_internet_receiver);
    }

    protected void setUpCastButton(Menu menu, int media_route_menu_item) {
        // The button is set up only when the app id resource is non-empty and the
        // ChromecastManager flag is set; otherwise the menu item stays as inflated.
        if (!getString(R.string.chromecast_videoscast_app_id).equals("") && ChromecastManager.chromecast_available) {
            // The action view is cast to MediaRouteButton, so the menu item passed in must use
            // that class as its action view.
            MediaRouteButton mediaRouteButton = (MediaRouteButton) CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, media_route_menu_item).getActionView();

            // The route dialogs this button opens come from ThemeableMediaRouteDialogFactory.
            mediaRouteButton.setDialogFactory(new ThemeableMediaRouteDialogFactory());
        }
    }
}
