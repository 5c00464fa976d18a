/*
 * Blank third pager page; onCreateView only inflates onboarding_emptyscreen, passing false so the
 * pager's fragment host attaches it instead of the inflater.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardingEmptyFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.onboarding_emptyscreen,container,false);
        return rootView;
    }
}
