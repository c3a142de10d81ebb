// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the local JSON database.
// Children come in Firebase key order: integer keys first (numerically), then the other keys in
// string order.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    /** A JSONObject, a leaf (String, Number, Boolean) or null when the node is missing. */
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node == JSONObject.NULL ? null : node;
    }

    /** The child at a "/"-separated relative path; an empty snapshot when it does not exist. */
    public DataSnapshot child(String path) {
        Object value = node;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                // Segments are not checked here, while Firebase throws a DatabaseException for
                // keys containing '.', '#', '$', '[' or ']'.
                value = value instanceof JSONObject ? ((JSONObject) value).opt(segment) : null;
            }
        }
        return new DataSnapshot(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (node instanceof JSONObject) {
            Iterator<String> it = ((JSONObject) node).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        }
        Collections.sort(keys, KEY_ORDER);
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) {
            children.add(child(key));
        }
        return children;
    }

    /** The leaf's value, the JSONObject of an inner node, or null when the node is missing. */
    public Object getValue() {
        // Firebase never returns a JSONObject for an inner node; it returns a Map, or a List, of
        // plain values.
        return node;
    }

    /** Firebase key order: integer keys first by value, then the rest as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aNumber = a.matches("0|-?[1-9][0-9]{0,8}");
            boolean bNumber = b.matches("0|-?[1-9][0-9]{0,8}");
            if (aNumber && bNumber) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            if (aNumber != bNumber) {
                return aNumber ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };
}
