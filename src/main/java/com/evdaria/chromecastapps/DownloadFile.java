/*
 * Describes one download from a source URL to a local path. startDownload runs it on a
 * DownloadFileAsync task, which reports to the listener on completion.
 */
package com.evdaria.chromecastapps;

public class DownloadFile{

    public static final int DOWNLOADEDFILE_SUCCESS = 0;
    public static final int DOWNLOADEDFILE_ERROR_NOSPACE = 1;
    public static final int DOWNLOADEDFILE_ERROR_CONNECTION = 2;
    public static final int DOWNLOADEDFILE_ERROR_CONNECTION_2ATTEMPTS = 3;
    public static final int UNKNOWN_HOST_EXCEPTION = 4;

    protected String source = null;
    protected String destination = null;
    protected DownloadFileListener listener;

    public DownloadFile(String source, String destination){
        this.source = source;
        this.destination = destination;
        // The default no-op listener lets the task call back without a null check. A listener set
        // later replaces it if set before the task finishes.
        this.listener = new DownloadFileListener() {
            @Override
            public void onSuccessDownload(){}
            @Override
            public void onFailDownload(){}
        };
    }
    public void setListener(DownloadFileListener listener){
        this.listener = listener;
    }
    /**
     * Each call starts a separate task for the same source and destination.
     */
    public void startDownload(){
        new DownloadFileAsync(this).execute();
    }
    public interface DownloadFileListener {
        void onSuccessDownload();
        void onFailDownload();
    }
}
