package com.google.firebase.storage;

import java.util.List;

/**
 * Stands in for Cloud Storage for Firebase's ListResult here: the files (items) and folders
 * (prefixes) directly under a folder.
 */
public final class ListResult {
    private final List<StorageReference> items, prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
