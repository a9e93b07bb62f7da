package com.sarproj.mobile.loader.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.sarproj.mobile.loader.callbacks.lifecycle.OnCompleted;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnError;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnProgress;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnStart;
import com.sarproj.mobile.loader.callbacks.receiving.ReceivedFile;
import com.sarproj.mobile.loader.service.LoaderService;

import java.io.File;

/**
 * Stand-in for the file loader's DownloadReceiver: takes LoaderService's reports on the main
 * thread and hands them to the caller's callbacks until unsubscribed.
 */
final class DownloadReceiver extends ResultReceiver {

    ReceivedFile receivedFile;
    OnStart onStart;
    OnCompleted onCompleted;
    OnProgress onProgress;
    OnError onError;
    volatile boolean subscribed = true;

    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadReceiver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Robolectric's ResultReceiver calls this on the sender's thread, not the handler's
            main.post(() -> onReceiveResult(resultCode, data));
            return;
        }
        if (!subscribed) {
            return;
        }
        switch (resultCode) {
            case LoaderService.RECEIVED_FILE:
                if (receivedFile != null) {
                    receivedFile.set((File) data.getSerializable(LoaderService.KEY_FILE));
                }
                break;
            case LoaderService.ON_START:
                if (onStart != null) {
                    onStart.apply();
                }
                break;
            case LoaderService.ON_COMPLETED:
                if (onCompleted != null) {
                    onCompleted.apply();
                }
                break;
            case LoaderService.ON_ERROR:
                if (onError != null) {
                    onError.apply(data.getString(LoaderService.KEY_FILE_NAME),
                            (Throwable) data.getSerializable(LoaderService.KEY_THROWABLE));
                }
                break;
            case LoaderService.ON_PROGRESS:
                if (onProgress != null) {
                    onProgress.apply(data.getInt(LoaderService.KEY_PROGRESS));
                }
                break;
            default:
                break;
        }
    }
}
