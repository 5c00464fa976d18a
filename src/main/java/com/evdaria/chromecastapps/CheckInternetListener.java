/*
 * Gives empty default callbacks, so subclasses override only the connectivity events they need.
 */
package com.evdaria.chromecastapps;

public class CheckInternetListener {
    public void onInternetFound() {

    }
    public void onInternetNotFound() {

    }
}
