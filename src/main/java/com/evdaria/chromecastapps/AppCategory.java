/*
 * A persisted category holding only a name.
 */
package com.evdaria.chromecastapps;

import com.orm.SugarRecord;

public class AppCategory extends SugarRecord {
    String name;
    public AppCategory(){
    }
    public AppCategory(String n){
        this.name = n;
    }
}
