package com.sarproj.mobile.loader.callbacks.lifecycle;

/** Stand-in for the file loader's OnCompleted callback. */
public interface OnCompleted {
    void apply();
}
