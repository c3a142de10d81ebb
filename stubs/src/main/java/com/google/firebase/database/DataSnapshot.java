// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable view of one node of the
// local JSON database. Children come in Firebase key order: integer keys first (numerically),
// then the other keys in string order. JSON arrays act as objects keyed "0", "1", ...
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** A JSONObject, JSONArray, leaf (String/Number/Boolean) or null when missing. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = isEmpty(node) ? null : node;
    }

    public String getKey() {
        return key;
    }

    /** The child at a "/"-separated relative path; an empty snapshot when it does not exist. */
    public DataSnapshot child(String path) {
        Object value = node;
        String last = key;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                value = childValue(value, segment);
                last = segment;
            }
        }
        return new DataSnapshot(last, value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : sortedKeys(node)) {
            Object value = childValue(node, childKey);
            if (!isEmpty(value)) {
                children.add(new DataSnapshot(childKey, value));
            }
        }
        return children;
    }

    /**
     * The node as plain Java: String, Long, Double or Boolean for leaves, a Map (in key order) for
     * objects and arrays, null when the node does not exist.
     */
    public Object getValue() {
        return toJava(node);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    // ----- helpers over the parsed org.json tree -----

    static Object childValue(Object parent, String childKey) {
        if (parent instanceof JSONObject) {
            return ((JSONObject) parent).opt(childKey);
        }
        if (parent instanceof JSONArray) {
            try {
                return ((JSONArray) parent).opt(Integer.parseInt(childKey));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean isEmpty(Object value) {
        return value == null
                || value == JSONObject.NULL
                || (value instanceof JSONObject && ((JSONObject) value).length() == 0)
                || (value instanceof JSONArray && ((JSONArray) value).length() == 0);
    }

    private static List<String> sortedKeys(Object parent) {
        List<String> keys = new ArrayList<>();
        if (parent instanceof JSONObject) {
            Iterator<String> it = ((JSONObject) parent).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        } else if (parent instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) parent).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        Collections.sort(keys, KEY_ORDER);
        return keys;
    }

    /** Firebase key order: 32-bit integer keys first by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String s) {
        // No leading zeros or "+", so "01" and "-0" stay strings, as in Firebase.
        if (!s.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(s);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    private static Object toJava(Object value) {
        if (isEmpty(value)) {
            return null;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String childKey : sortedKeys(value)) {
                Object child = toJava(childValue(value, childKey));
                if (child != null) {
                    map.put(childKey, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value; // String or Boolean
    }
}
