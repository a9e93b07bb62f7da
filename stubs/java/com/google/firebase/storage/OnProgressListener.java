package com.google.firebase.storage;

/**
 * Stands in for Cloud Storage for Firebase's OnProgressListener here.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
