package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Stand-in for budiyev's CodeScanner (the camera is a plain stand-in). startPreview, stopPreview
 * and releaseResources track whether the preview runs. A decoded code is handed in from outside
 * through the host hook {@link #scan(String)}: it reaches the decode callback of the scanner
 * whose preview started last, only while that preview runs, and (like the library's default
 * single-scan mode) the preview stops after each decode.
 */
public class CodeScanner {

    private static CodeScanner active;

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewActive = true;
        active = this;
    }

    public void stopPreview() {
        previewActive = false;
    }

    public void releaseResources() {
        previewActive = false;
        if (active == this) {
            active = null;
        }
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    /**
     * Host hook (phone stand-in and tests): the camera "sees" a QR code with this text. Returns true
     * when a running preview with a decode callback received it.
     */
    public static boolean scan(String text) {
        CodeScanner scanner = active;
        if (scanner == null || !scanner.previewActive || scanner.decodeCallback == null) {
            return false;
        }
        scanner.previewActive = false;
        scanner.decodeCallback.onDecoded(new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE));
        return true;
    }
}
