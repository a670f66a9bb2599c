package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the barteksc pdfviewer's OnPageScrollListener (not served). */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
