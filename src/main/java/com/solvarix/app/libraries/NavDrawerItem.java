package com.solvarix.app.libraries;

import android.graphics.drawable.Drawable;

/** One row of the drawer: a title with a resource icon, an image URL, a drawable, or nothing. */
public class NavDrawerItem {
    public String title;
    public int icon;
    public String previewUrl;
    public Drawable image;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public NavDrawerItem(String title, String previewUrl) {
        this.title = title;
        this.previewUrl = previewUrl;
    }

    public NavDrawerItem(String title, Drawable image) {
        this.title = title;
        this.image = image;
    }
}
