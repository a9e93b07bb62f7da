package com.snatik.storage;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Snatik's Storage helper: only the rename the app uses.
 */
public class Storage {

    public Storage(Context context) {
    }

    /** Renames (moves) the file at fromPath to toPath, replacing an existing file; true on success. */
    public boolean rename(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }
}
