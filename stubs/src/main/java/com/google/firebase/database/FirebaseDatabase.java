// Stand-in for Firebase Realtime Database's FirebaseDatabase: a local database backed by one
// JSON file, <System property "firebase.dir">/<host of the database URL>.json.
package com.google.firebase.database;

import android.net.Uri;

import java.io.File;

public class FirebaseDatabase {

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static FirebaseDatabase getInstance(String url) {
        // A new object every call; Firebase reuses one instance per URL.
        return new FirebaseDatabase(new File(System.getProperty("firebase.dir", ""), Uri.parse(url).getHost() + ".json"));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(file, path);
    }
}
