/*
 * Unlike Firebase, it offers no getParent, getRoot or getBucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for Cloud Storage for Firebase's StorageReference here: a path under the stand-in's
 * storage folder; a download URL is the file: Uri of the file.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/"))
            if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return new StorageReference(storage, sb.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return path.isEmpty() ? storage.root : new File(storage.root, path);
    }

    public Task<ListResult> listAll() {
        return list(Integer.MAX_VALUE);
    }

    /**
     * Firebase rejects maxResults above 1000 and gives a page token for the rest; here entries
     * past maxResults are simply dropped.
     */
    public Task<ListResult> list(int maxResults) {
        if (maxResults <= 0) throw new IllegalArgumentException("maxResults must be greater than zero");
        List<StorageReference> items = new ArrayList<>(), prefixes = new ArrayList<>();
        String[] names = file().list();
        if (names != null) {
            Arrays.sort(names);
            for (int i = 0; i < names.length && i < maxResults; i++)
                (new File(file(), names[i]).isDirectory() ? prefixes : items).add(child(names[i]));
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location."));
        return Tasks.forResult(Uri.fromFile(f.getAbsoluteFile()));
    }

    public UploadTask putFile(Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri cannot be null");
        return new UploadTask(this, uri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && path.equals(((StorageReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The bucket name is fixed here, where Firebase shows the app's own bucket.
        return "gs://stand-in/" + path;
    }
}
