/*
 * Pager adapter that keeps an ordered list of page descriptions and builds each page's fragment
 * and title from the entry at the pager position. Pages are appended with addFragment, and the
 * list order is the page order.
 */
package com.evdaria.chromecastapps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PostsListPagerAdapter extends FragmentPagerAdapter {

    private List<FragmentsDataEntity> fragments_data;

    public PostsListPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments_data = new ArrayList<>();
    }

    /**
     * FragmentsDataEntity takes path before title, the reverse of this method's parameter order.
     */
    public void addFragment(int type, String title, String path){
        this.fragments_data.add(new FragmentsDataEntity(type, path, title));
    }

    @Override
    public String getPageTitle(int position) {
        return fragments_data.get(position).getPageTitle();
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, and each
     * call builds a new fragment from the entry.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments_data.get(position).getNewFragmentContext();
    }

    @Override
    public int getCount() {
        return fragments_data.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * After this the list is null, so getCount, getItem and getPageTitle would throw; it must only
     * run once the pager no longer uses the adapter.
     */
    public void destroyAdapter() {
        this.fragments_data = null;
    }




}
