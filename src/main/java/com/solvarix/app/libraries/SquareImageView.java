package com.solvarix.app.libraries;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** An image view kept square (its height follows its width) in the tile grid, sized as laid out elsewhere. */
public class SquareImageView extends AppCompatImageView {
    /** The category type of the list showing it. */
    public String categoryType;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ("grid_columns".equals(categoryType)) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
