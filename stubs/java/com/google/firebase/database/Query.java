package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase Realtime Database's Query here: a path in the stand-in's tree with the
 * query parameters the app uses (orderByChild, endAt, limitToLast) and its listeners.
 */
public class Query {
    final String[] path;
    final String orderBy;
    final Object end;
    final boolean hasEnd;
    final int limitLast;

    Query(String[] path, String orderBy, Object end, boolean hasEnd, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.end = end;
        this.hasEnd = hasEnd;
        this.limitLast = limitLast;
    }

    /**
     * Does nothing here, as the whole tree is already in memory.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String path) {
        if (orderBy != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        if (Tree.parse(path).length == 0) throw new IllegalArgumentException("Can't use empty path, use orderByValue() instead!");
        return new Query(this.path, path, end, hasEnd, limitLast);
    }

    public Query endAt(double value) {
        return endAtValue(value);
    }

    public Query endAt(String value) {
        return endAtValue(value);
    }

    private Query endAtValue(Object value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        return new Query(path, orderBy, value, true, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limitLast > 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        return new Query(path, orderBy, end, hasEnd, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    /** This query's view of a node: the node itself, or its children filtered and in query order. */
    Object view(Object node) {
        if (orderBy == null && !hasEnd && limitLast == 0) return node;
        if (!(node instanceof Map)) return null;
        final String[] by = orderBy == null ? null : Tree.parse(orderBy);
        List<Map.Entry<String, Object>> children = new ArrayList<>(Tree.cast(node).entrySet());
        if (by != null)
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = Tree.compareValues(Tree.get(a.getValue(), by), Tree.get(b.getValue(), by));
                    return c != 0 ? c : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            if (hasEnd) {
                // Without orderByChild, the end is compared with the child's key here, while
                // Firebase compares it with the child's priority.
                int c = by != null ? Tree.compareValues(Tree.get(e.getValue(), by), end)
                        : Tree.KEY_ORDER.compare(e.getKey(), String.valueOf(end));
                if (c > 0) continue;
            }
            out.put(e.getKey(), e.getValue());
        }
        if (limitLast > 0)
            while (out.size() > limitLast) out.remove(out.keySet().iterator().next());
        return out.isEmpty() ? null : out;
    }
}
