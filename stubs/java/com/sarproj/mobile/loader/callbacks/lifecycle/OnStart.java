package com.sarproj.mobile.loader.callbacks.lifecycle;

/** Stand-in for the file loader's OnStart callback. */
public interface OnStart {
    void apply();
}
