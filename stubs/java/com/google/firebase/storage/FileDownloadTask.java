// Stand-in for Firebase Storage's download task: fetches the URL with HttpURLConnection on a
// background thread into the file; listeners hear of it on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    /**
     * Carries no data; the real snapshot reports bytes transferred and total byte count.
     */
    public static class TaskSnapshot {}

    FileDownloadTask(final String url, final File destination) {
        // No progress updates, pause or cancel, all of which the real task offers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(destination);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    } finally {
                        out.close();
                        in.close();
                    }
                    setResult(new TaskSnapshot());
                } catch (Exception e) {
                    setException(e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }
}
