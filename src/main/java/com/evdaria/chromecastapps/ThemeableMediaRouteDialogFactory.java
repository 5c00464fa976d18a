/*
 * Media route dialog factory that returns this package's themed chooser and controller fragments,
 * so a route button given this factory opens AppCompat-themed dialogs.
 */
package com.evdaria.chromecastapps;

import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class ThemeableMediaRouteDialogFactory extends MediaRouteDialogFactory {
    @Override
    @NonNull
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new ThemeableMediaRouterChooserDialogFragment();
    }

    @Override
    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new ThemeableMediaRouteControllerDialogFragment();
    }
}
