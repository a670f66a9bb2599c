package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the barteksc pdfviewer's OnErrorListener (not served). */
public interface OnErrorListener {
    void onError(Throwable t);
}
