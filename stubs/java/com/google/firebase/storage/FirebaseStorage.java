package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stands in for Cloud Storage for Firebase here: the bucket is a folder, named by the system
 * property firebase.storage.root (default stubs/firebase/storage).
 */
public class FirebaseStorage {
    final File root = new File(System.getProperty("firebase.storage.root", "stubs/firebase/storage"));

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.component(FirebaseStorage.class);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
