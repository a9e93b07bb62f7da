/*
 * Loads synchronously on the calling thread, unlike the library, which decodes in the background.
 * Instead of rendering pages, it shows only the file name and a page count taken by matching page
 * markers in the raw bytes.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for barteksc's AndroidPdfViewer PDFView (the renderer is a plain stand-in): load()
 * checks the file, reports a missing file or one that does not start with "%PDF" to the error
 * listener as an IOException, and otherwise shows the file's name and its page count (the number
 * of "/Type /Page" objects) and reports the count to the load listener. Night mode inverts the
 * colours.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private final TextView content;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new TextView(context);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setNightMode(false);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        content.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator config) {
        pageCount = 0;
        content.setText(null);
        try {
            File file = config.file;
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath() + " (No such file or directory)");
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                throw new IOException("File not in PDF format or corrupted");
            }
            Matcher matcher = PAGE.matcher(text);
            while (matcher.find()) {
                pageCount++;
            }
        } catch (IOException e) {
            if (config.onErrorListener != null) {
                config.onErrorListener.onError(e);
            }
            return;
        }
        content.setText(config.file.getName() + "\n" + pageCount + (pageCount == 1 ? " page" : " pages"));
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
    }

    /** The load options; only the error and load listeners change what this stand-in does. */
    public class Configurator {

        private final File file;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignored here, unlike the library, which uses the password to open encrypted files; the
         * option setters from here through scrollHandle likewise change nothing in this stub.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
