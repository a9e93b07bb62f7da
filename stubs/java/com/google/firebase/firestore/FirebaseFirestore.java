package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Cloud Firestore here: documents kept in memory, keyed by their path
 * ("collection/document"), each a map of fields. Nothing is seeded.
 */
public class FirebaseFirestore {
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return FirebaseApp.component(FirebaseFirestore.class);
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty() || collectionPath.split("/").length % 2 == 0)
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + collectionPath + " does not");
        return new CollectionReference(this, collectionPath);
    }
}
