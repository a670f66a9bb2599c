package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the barteksc pdfviewer's OnLoadCompleteListener (not served). */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
