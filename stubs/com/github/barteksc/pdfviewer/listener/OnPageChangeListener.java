package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the barteksc pdfviewer's OnPageChangeListener (not served). */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
