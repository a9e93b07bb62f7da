package com.sarproj.mobile.loader.callbacks.lifecycle;

/** Stand-in for the file loader's OnProgress callback: the percentage downloaded. */
public interface OnProgress {
    void apply(int progress);
}
