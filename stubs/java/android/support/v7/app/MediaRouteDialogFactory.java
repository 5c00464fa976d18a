// Stand-in for mediarouter-v7 (not served here): makes the chooser and controller dialog fragments.
package android.support.v7.app;

import android.support.annotation.NonNull;

public class MediaRouteDialogFactory {
    @NonNull
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
