// Stand-in for Firebase Realtime Database's DatabaseReference: a "/"-separated path into the
// local JSON database, read once per addListenerForSingleValueEvent call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> segments = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    segments.add(part);
                }
            }
        }
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /**
     * Reads the database file now, then posts the result on the main thread: onDataChange with
     * the snapshot at this path (empty when the path is missing), or onCancelled when the file
     * cannot be found, read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        File file = database.getFile();
        if (file == null) {
            error = new DatabaseError("No database folder: system property \""
                    + FirebaseDatabase.DIR_PROPERTY + "\" is not set");
        } else {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JSONTokener tokener = new JSONTokener(text);
                Object root = tokener.nextValue();
                // org.json is lenient (a bare word parses as a string), so insist on one object.
                if (!(root instanceof JSONObject) && !(root instanceof JSONArray)
                        && root != JSONObject.NULL) {
                    throw new IllegalStateException("top level is not a JSON object");
                }
                if (tokener.nextClean() != 0) {
                    throw new IllegalStateException("text after the top-level value");
                }
                Object node = root;
                for (String segment : segments) {
                    node = DataSnapshot.childValue(node, segment);
                }
                snapshot = new DataSnapshot(getKey(), node);
            } catch (Exception e) {
                error = new DatabaseError("Cannot read database " + file + ": " + e);
            }
        }

        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(result);
                }
            }
        });
    }
}
