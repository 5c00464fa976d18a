// Stand-in for the Google Cast SDK (not served here): the stand-in MediaRouteButton needs no set-up, so
// these only hand back what they are given.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }

    /** The menu item's action view is the MediaRouteButton (app:actionViewClass in the menu). */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }
}
