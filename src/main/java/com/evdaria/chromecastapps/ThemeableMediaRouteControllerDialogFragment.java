/*
 * Builds the cast controller dialog with the AppCompat dialog theme;
 * ThemeableMediaRouteDialogFactory returns this fragment in place of the default.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class ThemeableMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(
        Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context, R.style.Theme_AppCompat_Dialog);
    }
}
