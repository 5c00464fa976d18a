/*
 * Describes one page by type, tag key and title, and creates a new fragment for it on each call.
 * SCREENPOSTS gives a posts list filtered by the tag key, SEARCH gives a search list, and any
 * other type gives null.
 */
package com.evdaria.chromecastapps;

import android.support.v4.app.Fragment;

class FragmentsDataEntity {

    public final static int SCREENPOSTS = 0;
    public final static int SEARCH = 2;

    private int type;
    private String page_title;
    private String tag_key;

    public FragmentsDataEntity(int type, String tag_key, String page_title){
        this.type = type;
        this.tag_key = tag_key;
        this.page_title = page_title;
    }
    private int getType() {
        return type;
    }
    private String getTag_key(){return tag_key;}
    public String getPageTitle(){ return  page_title;}
    public Fragment getNewFragmentContext(){
        switch (getType()) {
            case SCREENPOSTS:
                return ScreenPostsListFragment.newInstance(getTag_key());
            case SEARCH:
                return new SearchListFragment();
        };
        return null;
    }
}
