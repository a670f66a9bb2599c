package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the barteksc PDFView (a PDF renderer, not served): reads the file, counts its pages, reports them to the
 * load and page listeners and shows "page / count"; a file that is not a PDF goes to the error listener.
 */
public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Configurator fromFile(File file) { return new Configurator(file); }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnErrorListener onError;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        Configurator(File file) { this.file = file; }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        /**
         * Ignored here; the library turns swiping on or off by it.
         */
        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator onError(OnErrorListener listener) { onError = listener; return this; }
        public Configurator onLoad(OnLoadCompleteListener listener) { onLoad = listener; return this; }
        public Configurator onPageChange(OnPageChangeListener listener) { onPageChange = listener; return this; }
        /**
         * Dropped here; the library calls it as the pages scroll.
         */
        public Configurator onPageScroll(OnPageScrollListener listener) { return this; }

        /**
         * Runs at once and draws no page, only a label; the library decodes and renders in the
         * background first.
         */
        public void load() {
            int pages;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) throw new IOException("File is not a PDF: " + file);
                pages = 0;
                for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
                if (pages == 0) throw new IOException("PDF without pages: " + file);
            } catch (IOException e) {
                if (onError != null) onError.onError(e);
                return;
            }
            setText((defaultPage + 1) + " / " + pages);
            if (onLoad != null) onLoad.loadComplete(pages);
            if (onPageChange != null) onPageChange.onPageChanged(defaultPage, pages);
        }
    }
}
