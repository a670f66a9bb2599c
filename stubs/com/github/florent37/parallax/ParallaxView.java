package com.github.florent37.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for com.github.florent37's ParallaxView (not served): a plain container for the header. */
public class ParallaxView extends FrameLayout {
    public ParallaxView(Context context, AttributeSet attrs) { super(context, attrs); }
}
