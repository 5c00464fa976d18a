/*
 * First tutorial page; onCreateView inflates onboarding_screen1 into the container with
 * attachToRoot false, leaving the fragment host to attach the returned view.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardingFragment1 extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.onboarding_screen1,container,false);
        return rootView;
    }
}
