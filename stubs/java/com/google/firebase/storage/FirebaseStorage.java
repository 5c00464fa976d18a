// Stand-in for Firebase Storage: references are plain HTTP URLs.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReferenceFromUrl(String url) { return new StorageReference(url); }
}
