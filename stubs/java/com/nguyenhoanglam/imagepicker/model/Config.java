package com.nguyenhoanglam.imagepicker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for ImagePicker 1.x's Config: the picker options, passed to the picker activity under
 * EXTRA_CONFIG; the picked images come back under EXTRA_IMAGES. The look options are kept as
 * given; the gallery stand-in only uses the request code.
 */
public class Config implements Parcelable {

    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    public static final int RC_PICK_IMAGES = 100;

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            Config config = new Config();
            config.options.putAll(in.readBundle(Config.class.getClassLoader()));
            return config;
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /** Every option by its builder name (toolbarColor, multipleMode, maxSize, requestCode...). */
    private final Bundle options = new Bundle();

    public Bundle getOptions() {
        return options;
    }

    public int getRequestCode() {
        return options.getInt("requestCode", RC_PICK_IMAGES);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(options);
    }
}
