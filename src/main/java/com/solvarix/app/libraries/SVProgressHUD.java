/*
 * Shows and removes a modal spinner layer in the content view of the activity behind a context.
 * Both calls reach that activity by unwrapping ContextWrappers and find the layer by its view tag,
 * so the tag is the only state shared between showInView and dismiss. A second show while a layer
 * is up does nothing, and a context with no activity behind it makes both calls do nothing.
 */
package com.solvarix.app.libraries;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress spinner over the whole activity, on a dimmed layer that takes every touch until it is dismissed
 * (or, when cancelable, until it is tapped).
 */
public class SVProgressHUD {
    /**
     * This tag lets dismiss and later shows find the layer without keeping a reference to it.
     */
    private static final String TAG_HUD = "SVProgressHUD";

    public static void showInView(Context context, final boolean cancelable) {
        ViewGroup root = rootOf(context);
        if (root == null || root.findViewWithTag(TAG_HUD) != null) return;
        final FrameLayout layer = new FrameLayout(root.getContext());
        layer.setTag(TAG_HUD);
        layer.setBackgroundColor(Color.argb(96, 0, 0, 0));
        // Because the layer is clickable it consumes touches, so nothing under it can be reached
        // while it shows.
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) ((ViewGroup) layer.getParent()).removeView(layer);
            }
        });
        layer.addView(new ProgressBar(root.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Safe when nothing is shown. */
    public static void dismiss(Context context) {
        ViewGroup root = rootOf(context);
        View layer = root == null ? null : root.findViewWithTag(TAG_HUD);
        if (layer != null) root.removeView(layer);
    }

    private static ViewGroup rootOf(Context context) {
        // Unwraps wrappers such as a ContextThemeWrapper until it reaches an Activity or a context
        // that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }
}
