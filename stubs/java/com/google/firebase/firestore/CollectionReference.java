/*
 * Unlike Firestore, it offers no no-argument document() that picks an automatic ID.
 */
package com.google.firebase.firestore;

/**
 * Stands in for Cloud Firestore's CollectionReference here.
 */
public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) throw new NullPointerException("Provided document path must not be null.");
        String full = path + "/" + documentPath;
        if (documentPath.isEmpty() || full.split("/").length % 2 != 0)
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + full + " does not");
        return new DocumentReference(firestore, full);
    }
}
