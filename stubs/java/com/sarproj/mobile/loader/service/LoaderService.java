package com.sarproj.mobile.loader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Stand-in for the file loader's LoaderService: downloads each URL (http, https or file) on a
 * worker thread into the given folder, under the name URLUtil.guessFileName gives, and reports to
 * the ResultReceiver: start, progress percentages, the received file, completion, or an error with
 * the file name (a partial file is removed). With skip-if-exist an existing file is not fetched
 * again and completion is reported at once. Stopping the service abandons a running download.
 */
public class LoaderService extends Service {

    public static final String EXTRA_URLS = "url";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String EXTRA_SKIP_IF_EXIST = "skit_if_exist";

    public static final int RECEIVED_FILE = 0;
    public static final int ON_START = 2;
    public static final int ON_COMPLETED = 3;
    public static final int ON_ERROR = 4;
    public static final int ON_PROGRESS = 5;

    public static final String KEY_FILE = "file";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_THROWABLE = "throwable";
    public static final String KEY_PROGRESS = "progress";

    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<String> urls = intent.getStringArrayListExtra(EXTRA_URLS);
        final String path = intent.getStringExtra(EXTRA_PATH);
        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        final boolean skipIfExist = intent.getBooleanExtra(EXTRA_SKIP_IF_EXIST, false);
        new Thread(() -> {
            for (int i = 0; urls != null && i < urls.size() && !destroyed; i++) {
                download(urls.get(i), path, receiver, skipIfExist);
            }
            stopSelf(startId);
        }, "LoaderService").start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void download(String url, String path, ResultReceiver receiver, boolean skipIfExist) {
        send(receiver, ON_START, new Bundle());
        String name = URLUtil.guessFileName(url, null, URLConnection.guessContentTypeFromName(url));
        File file = new File(path != null ? path : getCacheDir().getPath(), name);
        if (skipIfExist && file.exists()) {
            send(receiver, ON_COMPLETED, new Bundle());
            return;
        }
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Server return " + http.getResponseCode() + " " + http.getResponseMessage());
                }
            }
            long length = connection.getContentLengthLong();
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int last = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (destroyed) {
                        throw new IOException("Download cancelled");
                    }
                    out.write(buffer, 0, count);
                    total += count;
                    int progress = length > 0 ? (int) (total * 100 / length) : 0;
                    if (progress != last && progress < 100) {
                        last = progress;
                        send(receiver, ON_PROGRESS, progress(progress));
                    }
                }
            }
            send(receiver, ON_PROGRESS, progress(100));
            Bundle received = new Bundle();
            received.putSerializable(KEY_FILE, file);
            send(receiver, RECEIVED_FILE, received);
            send(receiver, ON_COMPLETED, new Bundle());
        } catch (Exception e) {
            file.delete();
            if (!destroyed) {
                Bundle error = new Bundle();
                error.putString(KEY_FILE_NAME, name);
                error.putSerializable(KEY_THROWABLE, e);
                send(receiver, ON_ERROR, error);
            }
        }
    }

    private static Bundle progress(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PROGRESS, value);
        return bundle;
    }

    private static void send(ResultReceiver receiver, int code, Bundle data) {
        if (receiver != null) {
            receiver.send(code, data);
        }
    }
}
