/*
 * Runs two preparation steps of UILApplication off the main thread and reports the outcome to a
 * listener on the main thread. removeNewTagsExcess runs first, and a result of 0 stops there.
 * Otherwise the result of preloadFirstTwoRecyclerViewItems is returned. onPostExecute treats 0 as
 * failure and any other value as success.
 */
package com.evdaria.chromecastapps;

import android.os.AsyncTask;

public class PreloadItemsActivityTask extends AsyncTask<Void, String, Integer> {
    private UILApplication mContext;
    private PreloadItemsListener mListener;

    public interface PreloadItemsListener {
        void onPreloadSuccessFinished();
        void onPreloadFailFinished();
    }

    PreloadItemsActivityTask(UILApplication context, PreloadItemsListener listener){

        this.mContext = context;
        this.mListener = listener;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(Void... voids) {

        // Both steps go through getApplicationContext cast to UILApplication, not through mContext
        // directly.
        int returnValue = ((UILApplication)mContext.getApplicationContext()).removeNewTagsExcess();

        if (returnValue == 0) return returnValue;


        returnValue = ((UILApplication)mContext.getApplicationContext()).preloadFirstTwoRecyclerViewItems();

        return returnValue;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            this.mListener.onPreloadFailFinished();
        } else {
            this.mListener.onPreloadSuccessFinished();
        }
    }
}
