/*
 * Its snapshot, unlike Firebase's, has no getMetadata or getUploadSessionUri.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for Cloud Storage for Firebase's UploadTask here: on the main thread it copies the
 * content at a Uri into the storage folder, reporting progress per 64 KB and then success or
 * failure.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 64 * 1024;
    private final StorageReference ref;

    UploadTask(StorageReference ref, final Uri uri) {
        this.ref = ref;
        // The copy waits for the main looper, so listeners added right after putFile still see
        // every event; Firebase uploads on its own background threads instead.
        new Handler(Looper.getMainLooper()).post(() -> run(uri));
    }

    private void run(Uri uri) {
        try {
            byte[] data = read(uri);
            File target = ref.file();
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                throw new IOException("Cannot create " + parent);
            try (OutputStream out = new FileOutputStream(target)) {
                int done = 0;
                do {
                    int n = Math.min(CHUNK, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    progress(new TaskSnapshot(done, data.length));
                } while (done < data.length);
            }
            source.setResult(new TaskSnapshot(data.length, data.length));
        } catch (Exception e) {
            source.setException(e);
        }
    }

    private static byte[] read(Uri uri) throws IOException {
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[CHUNK];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public class TaskSnapshot {
        private final long transferred, total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        public StorageReference getStorage() {
            return ref;
        }
    }
}
