package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for ImagePicker's gallery activity (no gallery here): it answers with the image file
 * handed in from outside through {@link ImagePicker#pickNext(String)} (before it opens, or while it
 * waits), as a one-item ArrayList&lt;Image&gt; under Config.EXTRA_IMAGES with RESULT_OK. Back
 * leaves it with RESULT_CANCELED. Each handed-in file is used once.
 */
public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String path = ImagePicker.takeNextPick(this);
        if (path != null) {
            answer(path);
        } else {
            TextView text = new TextView(this);
            text.setText("Gallery: waiting for an image");
            setContentView(text);
        }
    }

    void answer(String path) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(path.hashCode(), new File(path).getName(), path));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Config.EXTRA_IMAGES, images));
        finish();
    }

    @Override
    protected void onDestroy() {
        synchronized (ImagePicker.class) {
            if (ImagePicker.waiting == this) {
                ImagePicker.waiting = null;
            }
        }
        super.onDestroy();
    }
}
