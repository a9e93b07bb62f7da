/*
 * The builder only stores its options in the Config bundle, and start() always opens
 * ImagePickerActivity for a result. In this stub no option but the request code changes what
 * happens, whereas the library's picker applies them, with cameraOnly opening the camera instead
 * of the gallery.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nguyenhoanglam.imagepicker.model.Config;

/**
 * Stand-in for ImagePicker 1.x (nguyenhoanglam): the builder collects the options into a Config
 * and start() opens ImagePickerActivity for a result, from the activity or the fragment given.
 * The picked file is handed in from outside through pickNext.
 */
public class ImagePicker {

    /**
     * Holds a handed-in path until a gallery claims it. A second pickNext call made before any
     * gallery opens replaces the first path, and takeNextPick clears it, so each path answers only
     * one gallery.
     */
    private static String nextPick;
    static ImagePickerActivity waiting;

    /**
     * Host hook (phone stand-in and tests): the user picks this image file, in the gallery that is
     * open now, or else in the next one opened.
     */
    public static synchronized void pickNext(String path) {
        if (waiting != null) {
            final ImagePickerActivity activity = waiting;
            waiting = null;
            activity.runOnUiThread(() -> activity.answer(path));
        } else {
            nextPick = path;
        }
    }

    static synchronized String takeNextPick(ImagePickerActivity activity) {
        String path = nextPick;
        nextPick = null;
        waiting = path == null ? activity : null;
        return path;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(null, fragment);
    }

    public static class Builder {

        private final Activity activity;
        private final Fragment fragment;
        private final Config config = new Config();

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        private Builder put(String key, String value) {
            config.getOptions().putString(key, value);
            return this;
        }

        private Builder put(String key, boolean value) {
            config.getOptions().putBoolean(key, value);
            return this;
        }

        private Builder put(String key, int value) {
            config.getOptions().putInt(key, value);
            return this;
        }

        public Builder setToolbarColor(String color) {
            return put("toolbarColor", color);
        }

        public Builder setStatusBarColor(String color) {
            return put("statusBarColor", color);
        }

        public Builder setToolbarTextColor(String color) {
            return put("toolbarTextColor", color);
        }

        public Builder setToolbarIconColor(String color) {
            return put("toolbarIconColor", color);
        }

        public Builder setProgressBarColor(String color) {
            return put("progressBarColor", color);
        }

        public Builder setBackgroundColor(String color) {
            return put("backgroundColor", color);
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            return put("cameraOnly", cameraOnly);
        }

        public Builder setMultipleMode(boolean multipleMode) {
            return put("multipleMode", multipleMode);
        }

        public Builder setFolderMode(boolean folderMode) {
            return put("folderMode", folderMode);
        }

        public Builder setShowCamera(boolean showCamera) {
            return put("showCamera", showCamera);
        }

        public Builder setMaxSize(int maxSize) {
            return put("maxSize", maxSize);
        }

        public Builder setDoneTitle(String title) {
            return put("doneTitle", title);
        }

        public Builder setFolderTitle(String title) {
            return put("folderTitle", title);
        }

        public Builder setImageTitle(String title) {
            return put("imageTitle", title);
        }

        public Builder setLimitMessage(String message) {
            return put("limitMessage", message);
        }

        public Builder setSavePath(String path) {
            return put("savePath", path);
        }

        public Builder setAlwaysShowDoneButton(boolean show) {
            return put("alwaysShowDoneButton", show);
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            return put("keepScreenOn", keepScreenOn);
        }

        public Builder setRequestCode(int requestCode) {
            return put("requestCode", requestCode);
        }

        public Intent getIntent() {
            Context context = activity != null ? activity : fragment.getActivity();
            return new Intent(context, ImagePickerActivity.class).putExtra(Config.EXTRA_CONFIG, config);
        }

        public void start() {
            if (activity != null) {
                activity.startActivityForResult(getIntent(), config.getRequestCode());
            } else {
                fragment.startActivityForResult(getIntent(), config.getRequestCode());
            }
        }
    }
}
