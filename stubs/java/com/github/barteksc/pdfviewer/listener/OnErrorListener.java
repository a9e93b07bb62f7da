package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's load-error listener. */
public interface OnErrorListener {
    void onError(Throwable t);
}
