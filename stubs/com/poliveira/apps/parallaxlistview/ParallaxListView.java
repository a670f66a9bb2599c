package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** Stand-in for com.poliveira's ParallaxListView (not served): a ListView whose parallax view is its header. */
public class ParallaxListView extends ListView {
    private View parallaxView;

    public ParallaxListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setParallaxView(View view) {
        if (parallaxView != null) removeHeaderView(parallaxView);
        parallaxView = view;
        addHeaderView(view);
    }
}
