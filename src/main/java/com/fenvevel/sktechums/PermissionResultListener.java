package com.fenvevel.sktechums;

/**
 * Written for the app's missing callback: onStart before a task runs, onSuccess with its status
 * code (200 ok, 204 no content, 208, 404, 500, 800 ...) when it ends.
 */
public interface PermissionResultListener {
    void onStart();

    void onSuccess(int code);
}
