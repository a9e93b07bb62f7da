package com.github.barteksc.pdfviewer.util;

/** Stand-in for AndroidPdfViewer's page fit policy. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
