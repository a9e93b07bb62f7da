package com.sarproj.mobile.loader.core;

import android.content.Context;
import android.content.Intent;

import com.sarproj.mobile.loader.callbacks.lifecycle.OnCompleted;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnError;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnProgress;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnStart;
import com.sarproj.mobile.loader.callbacks.receiving.ReceivedFile;
import com.sarproj.mobile.loader.service.LoaderService;

import java.util.ArrayList;

/**
 * Stand-in for the file loader's Loader: builds a download request (URL, folder, skip an existing
 * file, callbacks) and hands it to LoaderService, which downloads it and reports back through a
 * DownloadReceiver. cancel() unsubscribes the callbacks and stops the service.
 */
public final class Loader {

    private Context context;
    private DownloadReceiver receiver;

    private Loader(Context context) {
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        this.context = context;
    }

    public static Loader with(Context context) {
        return new Loader(context);
    }

    public Configurator addInQueue(String url) {
        return new Configurator(url);
    }

    public void cancel() {
        unsubscribe();
        if (context != null) {
            context.stopService(new Intent(context, LoaderService.class));
        }
        context = null;
    }

    public void unsubscribe() {
        if (receiver != null) {
            receiver.subscribed = false;
        }
    }

    public final class Configurator {

        private final ArrayList<String> urls = new ArrayList<>();
        private String path;
        private boolean skipIfFileExist;
        private DownloadReceiver downloadReceiver;

        private Configurator(String url) {
            urls.add(url.trim());
            path = context.getCacheDir().getAbsolutePath();
        }

        public Configurator to(String path) {
            this.path = path;
            return this;
        }

        public Configurator skipIfFileExist() {
            skipIfFileExist = true;
            return this;
        }

        public ReceivedConfig downloadReceiver() {
            downloadReceiver = new DownloadReceiver();
            return new ReceivedConfig(this, downloadReceiver);
        }

        public Loader load() {
            if (path != null && path.isEmpty()) {
                throw new IllegalArgumentException("Argument 'path' should not be empty");
            }
            if (context == null) {
                throw new NullPointerException("Context should not be null");
            }
            receiver = downloadReceiver;
            context.startService(new Intent(context, LoaderService.class)
                    .putStringArrayListExtra(LoaderService.EXTRA_URLS, urls)
                    .putExtra(LoaderService.EXTRA_PATH, path)
                    .putExtra(LoaderService.EXTRA_RECEIVER, downloadReceiver)
                    .putExtra(LoaderService.EXTRA_SKIP_IF_EXIST, skipIfFileExist));
            return Loader.this;
        }
    }

    public final class ReceivedConfig {

        private final Configurator configurator;
        private final DownloadReceiver receiver;

        private ReceivedConfig(Configurator configurator, DownloadReceiver receiver) {
            this.configurator = configurator;
            this.receiver = receiver;
        }

        public ReceivedConfig receivedFile(ReceivedFile receivedFile) {
            receiver.receivedFile = receivedFile;
            return this;
        }

        public ReceivedConfig onStart(OnStart onStart) {
            receiver.onStart = onStart;
            return this;
        }

        public ReceivedConfig onCompleted(OnCompleted onCompleted) {
            receiver.onCompleted = onCompleted;
            return this;
        }

        public ReceivedConfig onProgress(OnProgress onProgress) {
            receiver.onProgress = onProgress;
            return this;
        }

        public ReceivedConfig onError(OnError onError) {
            receiver.onError = onError;
            return this;
        }

        public Loader load() {
            return configurator.load();
        }
    }
}
