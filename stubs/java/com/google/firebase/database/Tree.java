package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Realtime Database stand-in: helpers over the JSON tree. A node is a String, Long,
 * Double, Boolean or a TreeMap of children in Firebase's key order; an absent node is null.
 * Maps are never changed once built: a write copies the maps along its path.
 */
final class Tree {
    private Tree() {
    }

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    static String[] parse(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            for (char c : s.toCharArray())
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']')
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            parts.add(s);
        }
        return parts.toArray(new String[0]);
    }

    static String[] concat(String[] a, String[] b) {
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static Object get(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The tree with value at path (null removes it); empty maps disappear as in Firebase. */
    static Object set(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> m = newMap();
        if (node instanceof Map) m.putAll(cast(node));
        Object child = set(m.get(path[i]), path, i + 1, value);
        if (child == null) m.remove(path[i]);
        else m.put(path[i], child);
        return m.isEmpty() ? null : m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    /** Numbers as Firebase returns them: whole values as Long, others as Double. */
    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9007199254740992d) return (long) d;
            return d;
        }
        return n.longValue();
    }

    /** Plain Java value of a node: a List when the keys look like array indexes, else a HashMap. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = cast(node);
        List<Object> items = items(m);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) items.set(i, toPlain(items.get(i)));
            return items;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet())
            out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** The children by index when every key is an index below twice the count (Firebase's array rule), else null. */
    static List<Object> items(Map<String, Object> m) {
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) return null;
            max = Math.max(max, i);
        }
        if (max >= 2 * m.size()) return null;
        List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : m.entrySet())
            list.set(Integer.parseInt(e.getKey()), e.getValue());
        return list;
    }

    /** A node from parsed JSON: arrays become maps keyed "0", "1", ..., JSON null is absent. */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            TreeMap<String, Object> m = newMap();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = fromJson(o.opt(k));
                if (v != null) m.put(k, v);
            }
            return m.isEmpty() ? null : m;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            TreeMap<String, Object> m = newMap();
            for (int i = 0; i < a.length(); i++) {
                Object v = fromJson(a.opt(i));
                if (v != null) m.put(String.valueOf(i), v);
            }
            return m.isEmpty() ? null : m;
        }
        if (json instanceof Number) return number((Number) json);
        if (json instanceof String || json instanceof Boolean) return json;
        return null;
    }

    /** Firebase's value order for orderByChild: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
