package com.sarproj.mobile.loader.callbacks.receiving;

import java.io.File;

/** Stand-in for the file loader's ReceivedFile callback: the downloaded file. */
public interface ReceivedFile {
    void set(File file);
}
