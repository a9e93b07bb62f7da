package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the Firebase Realtime Database here: one JSON tree in memory, seeded once per
 * process from the file named by the system property firebase.database.seed (default
 * stubs/firebase/database.json; a missing file gives an empty tree). Listeners are called on
 * the main thread, first with the current data and then on every change of what they watch.
 */
public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;

    private FirebaseDatabase() {
        File seed = new File(System.getProperty("firebase.database.seed", "stubs/firebase/database.json"));
        try {
            if (seed.isFile())
                root = Tree.fromJson(new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")));
        } catch (Exception e) {
            throw new DatabaseException("Cannot read the database seed " + seed + ": " + e, e);
        }
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.component(FirebaseDatabase.class);
    }

    /**
     * Does nothing here, since the tree lives only in memory and is reseeded in each process.
     * Firebase keeps data on disk and throws if this is called after the instance is first used,
     * which this stub does not check.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.parse(path));
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child);
        r.last = query.view(Tree.get(root, query.path));
        if (!once) registrations.add(r);
        deliver(r, null, r.last);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Registration r : new ArrayList<>(registrations))
            if ((r.value == listener || r.child == listener) && Arrays.equals(r.query.path, query.path)) {
                r.active = false;
                registrations.remove(r);
            }
    }

    synchronized void write(String[] path, Object node) {
        root = Tree.set(root, path, 0, node);
        changed();
    }

    synchronized void update(String[] path, Map<String, Object> children) {
        List<String[]> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            paths.add(Tree.concat(path, Tree.parse(e.getKey())));
            nodes.add(Mapper.serialize(e.getValue()));
        }
        for (int i = 0; i < paths.size(); i++) root = Tree.set(root, paths.get(i), 0, nodes.get(i));
        changed();
    }

    /** Firebase's push id: 8 characters of the time in ms, then 12 random ones, counted up within one ms. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameMs = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameMs) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    private void changed() {
        for (Registration r : registrations) {
            Object view = r.query.view(Tree.get(root, r.query.path));
            if (view == null ? r.last == null : view.equals(r.last)) continue;
            Object before = r.last;
            r.last = view;
            deliver(r, before, view);
        }
    }

    /** Posts a value event, or the child events that turn before into after, to the main thread. */
    private void deliver(final Registration r, Object before, Object after) {
        final DatabaseReference ref = new DatabaseReference(r.query.path);
        if (r.value != null) {
            final DataSnapshot snapshot = new DataSnapshot(ref, after);
            post(r, () -> r.value.onDataChange(snapshot));
            return;
        }
        Map<String, Object> old = before instanceof Map ? Tree.cast(before) : Collections.<String, Object>emptyMap();
        Map<String, Object> now = after instanceof Map ? Tree.cast(after) : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet())
            if (!now.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                post(r, () -> r.child.onChildRemoved(snapshot));
            }
        // No onChildMoved is ever posted here, while Firebase sends one when a child's place in
        // the query order changes.
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            final String prev = previous;
            Object was = old.get(e.getKey());
            if (was == null) post(r, () -> r.child.onChildAdded(snapshot, prev));
            else if (!was.equals(e.getValue())) post(r, () -> r.child.onChildChanged(snapshot, prev));
            previous = e.getKey();
        }
    }

    private void post(final Registration r, final Runnable event) {
        main.post(() -> {
            if (r.active) event.run();
        });
    }
}
