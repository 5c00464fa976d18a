/*
 * Callback base with no-op methods; subclasses override only the ChromecastManager events they
 * need.
 */
package com.evdaria.chromecastapps;

public class ChromecastManagerListener {

    public void onContentPlaying(int progress, int duration){}
    public void onContentPaused(int progress, int duration){}
    public void onContentEnded(){}
    public void onSessionStarted(){}
    public void onSessionEnded(){}
}
