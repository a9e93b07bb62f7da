package com.sarproj.mobile.loader.callbacks.lifecycle;

/** Stand-in for the file loader's OnError callback: the file name and the failure. */
public interface OnError {
    void apply(String fileName, Throwable throwable);
}
