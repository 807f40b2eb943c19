package com.ralvador.photogenic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The comment photo grid: a GridView that takes the height of all its rows.
 */
public class CommentImageGridView extends GridView {

    public CommentImageGridView(Context context) {
        super(context);
    }

    public CommentImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
