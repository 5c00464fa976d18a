/*
 * Builds the cast device chooser dialog with the AppCompat dialog theme;
 * ThemeableMediaRouteDialogFactory returns this fragment for route selection.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

public class ThemeableMediaRouterChooserDialogFragment extends MediaRouteChooserDialogFragment {
    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(
        Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context, R.style.Theme_AppCompat_Dialog);
    }
}
