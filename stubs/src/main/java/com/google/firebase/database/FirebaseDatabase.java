// Stand-in for Firebase Realtime Database's FirebaseDatabase: a local database backed by one
// JSON file, <System property "firebase.dir">/<host of the database URL>.json.
package com.google.firebase.database;

import java.io.File;
import java.net.URI;

public class FirebaseDatabase {

    /** System property naming the folder that holds the database JSON files. */
    public static final String DIR_PROPERTY = "firebase.dir";

    private final String url;
    private final String host;

    private FirebaseDatabase(String url) {
        this.url = url;
        this.host = hostOf(url);
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public String getUrl() {
        return url;
    }

    /** The JSON file behind this database, or null when "firebase.dir" is unset. */
    File getFile() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty() || host == null || host.isEmpty()) {
            return null;
        }
        return new File(dir, host + ".json");
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            String host = new URI(url.trim()).getHost();
            if (host != null) {
                return host;
            }
        } catch (Exception ignored) {
            // Fall through to the plain-text cut below.
        }
        String s = url.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int end = s.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return s.substring(0, end);
    }
}
