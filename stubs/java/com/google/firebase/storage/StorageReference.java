// Stand-in for Firebase Storage's file reference: getFile downloads the URL over HTTP.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String url;

    StorageReference(String url) { this.url = url; }

    public FileDownloadTask getFile(File destination) { return new FileDownloadTask(url, destination); }
}
