package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Stands in for Cloud Firestore's DocumentReference here: update() changes the fields of an
 * existing document and fails, as Firestore does, when there is none.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.documents.get(path);
            if (fields == null)
                return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
            fields.putAll(data);
            return Tasks.forResult(null);
        }
    }
}
