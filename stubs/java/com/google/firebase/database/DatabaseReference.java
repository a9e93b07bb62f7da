package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;

/**
 * Stands in for Firebase Realtime Database's DatabaseReference here: a location in the
 * stand-in's in-memory tree. Writes apply at once and complete their Task; listeners are told
 * on the main thread.
 */
public class DatabaseReference extends Query {
    DatabaseReference(String[] path) {
        super(path, null, null, false, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Tree.concat(path, Tree.parse(pathString)));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushId());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /**
     * Firebase completes this Task when the server confirms the write; here it is complete on
     * return.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, Mapper.serialize(value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.getInstance().update(path, update);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && Arrays.equals(path, ((DatabaseReference) o).path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    /**
     * Only the path, where Firebase gives the full database URL.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String s : path) sb.append('/').append(s);
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
