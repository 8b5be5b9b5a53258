// Stand-in replacement for the Firebase Realtime Database's DataSnapshot (firebase-database is not served here): the
// value found at a path of the JSON database file, read as the real client gives it (objects as Map, arrays as
// List, integers as Long, other numbers as Double; children ordered by key, integer keys first).
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final JsonElement node;

    DataSnapshot(DatabaseReference ref, JsonElement node) {
        this.ref = ref;
        this.node = exists(node) ? node : null;
    }

    static boolean exists(JsonElement node) {
        if (node == null || node.isJsonNull()) {
            return false;
        }
        if (node.isJsonObject()) {
            return node.getAsJsonObject().size() > 0;
        }
        if (node.isJsonArray()) {
            return node.getAsJsonArray().size() > 0;
        }
        return true;
    }

    /** The node below start at path, or null. */
    static JsonElement descend(JsonElement start, String path) {
        JsonElement node = start;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            node = directChild(node, part);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    private static JsonElement directChild(JsonElement node, String key) {
        if (node == null) {
            return null;
        }
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(key);
        }
        if (node.isJsonArray()) {
            try {
                int index = Integer.parseInt(key);
                JsonArray array = node.getAsJsonArray();
                return index >= 0 && index < array.size() ? array.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private List<String> childKeys() {
        List<String> keys = new ArrayList<>();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                if (exists(entry.getValue())) {
                    keys.add(entry.getKey());
                }
            }
        } else if (node != null && node.isJsonArray()) {
            JsonArray array = node.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (exists(array.get(i))) {
                    keys.add(Integer.toString(i));
                }
            }
        }
        Collections.sort(keys, DataSnapshot::compareKeys);
        return keys;
    }

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    private static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return exists(descend(node, path));
    }

    /**
     * This stub does not check the path; Firebase throws a DatabaseException for a path holding
     * '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), descend(node, path));
    }

    public long getChildrenCount() {
        return childKeys().size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : childKeys()) {
            children.add(new DataSnapshot(ref.child(key), directChild(node, key)));
        }
        return children;
    }

    public Object getValue() {
        return toValue(node);
    }

    private static Object toValue(JsonElement element) {
        if (!exists(element)) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = toValue(entry.getValue());
                if (value != null) {
                    map.put(entry.getKey(), value);
                }
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}
