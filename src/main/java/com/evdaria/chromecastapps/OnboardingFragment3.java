/*
 * Inflates onboarding_screen3 as its view, passing false for attachToRoot so the fragment host
 * attaches the returned view to the container itself.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardingFragment3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.onboarding_screen3,container,false);
        return rootView;

    }

}
