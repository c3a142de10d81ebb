// Stand-in for Firebase Realtime Database's DatabaseReference: a "/"-separated path into the
// local JSON database, read once per addListenerForSingleValueEvent call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {

    private final File file;
    private final String path;

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    /**
     * Reads the database file now, then posts the result on the main thread: onDataChange with
     * the snapshot at this path (empty when the path is missing), or onCancelled when the file
     * cannot be read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Runnable result;
        try {
            // The whole file is read and parsed on the calling thread on every call, while
            // Firebase reads from its cache or server without blocking the caller.
            DataSnapshot root = new DataSnapshot(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            final DataSnapshot snapshot = root.child(path);
            result = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            };
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Cannot read database " + file + ": " + e);
            result = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(result);
    }
}
