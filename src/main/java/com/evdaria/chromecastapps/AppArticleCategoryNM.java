/*
 * A join row linking an AppArticle id to an AppCategory id, giving a many-to-many relation between
 * them.
 */
package com.evdaria.chromecastapps;

import com.orm.SugarRecord;

public class AppArticleCategoryNM extends SugarRecord {
    Long appArticleid;
    Long appCategoryid;
    public AppArticleCategoryNM(){
    }
    public AppArticleCategoryNM(Long aid, Long cid){
        this.appArticleid = aid;
        this.appCategoryid = cid;
    }
}
