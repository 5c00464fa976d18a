package com.evdaria.chromecastapps;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {

    /**
     * Puts new_view in old_view's parent, at old_view's index and with old_view's layout params.
     */
    public static void replaceView(View old_view, View new_view) {
        ViewGroup parent = (ViewGroup) old_view.getParent();
        int index = parent.indexOfChild(old_view);
        parent.removeView(old_view);
        parent.addView(new_view, index, old_view.getLayoutParams());
    }
}
