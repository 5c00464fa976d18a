/*
 * Copies bytes from the DownloadFile's source URL into its destination file on a background thread
 * and maps the outcome to a DownloadFile result code. onPostExecute calls onSuccessDownload only
 * for DOWNLOADEDFILE_SUCCESS and onFailDownload for every other code. Progress is published as a
 * string of whole kilobytes read.
 */
package com.evdaria.chromecastapps;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

class DownloadFileAsync extends AsyncTask<Void, String, Integer>{

    private DownloadFile mContext;
    DownloadFileAsync(DownloadFile context){
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... aurl) {
        String destination = mContext.destination;

        URL url = null;
        // A malformed URL returns the connection error code without opening any connection.
        try {
            url = new URL(mContext.source);
        } catch (MalformedURLException e) {
            Log.e("apps_guides","Malforem excention launched!");
            return DownloadFile.DOWNLOADEDFILE_ERROR_CONNECTION;
        }
        try {
            HttpURLConnection conection = (HttpURLConnection) url.openConnection();
            conection.connect();
            InputStream is = new BufferedInputStream(conection.getInputStream());
            File file = new File(destination);
            // The destination must include a directory part; mkdirs also returns false when the
            // directory already exists, so the log below is not treated as a failure.
            File directory = new File(file.getParent());
            if(!directory.mkdirs()){
                Log.d("File_Dirs","Result not expected creating dirs");
            }
            OutputStream os = new FileOutputStream(destination);
            byte data[] = new byte[1024];
            int read = 0;
            long total = 0;
            Log.d("Downloading","Starting download "+mContext.source+" into "+destination);
            while ((read = is.read(data)) != -1) {
                total = total + read;
                Log.d("Downloading",Long.toString(total));
                // Integer division happens before conversion: 2500 bytes read gives 2500/1024 = 2,
                // published as "2.0".
                publishProgress(Float.toString(total/1024));
                os.write(data, 0, read);
            }
            Log.d("Downloading","Download finished");
            os.flush();
            os.close();
            is.close();
        }catch (SocketException e){
            return DownloadFile.DOWNLOADEDFILE_ERROR_CONNECTION;
        }catch (UnknownHostException e){
            return DownloadFile.UNKNOWN_HOST_EXCEPTION;
        }catch (IOException e) {
            Crashlytics.logException(e);
            Log.e("Chromecast", "exception", e);
            return DownloadFile.DOWNLOADEDFILE_ERROR_CONNECTION;
        }
        return DownloadFile.DOWNLOADEDFILE_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The boxed result is unboxed for the comparison, so any non-zero code counts as failure.
        if(result==DownloadFile.DOWNLOADEDFILE_SUCCESS){
            mContext.listener.onSuccessDownload();
        }else{
            mContext.listener.onFailDownload();
        }
    }
}
