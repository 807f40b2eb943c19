package com.ralvador.photogenic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip with one child per adapter item, made by the adapter's getView.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout container;
    private BaseAdapter adapter;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setAdapters(BaseAdapter adapter) {
        this.adapter = adapter;
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }

    /**
     * Width of one item (they are all made from the same layout); 0 when there is none.
     */
    public int getSubViewWidth() {
        return container.getChildCount() > 0 ? container.getChildAt(0).getWidth() : 0;
    }

    /**
     * Binds every child again to its item, so a change of selection shows.
     */
    public void initFirstScreenView() {
        for (int i = 0; i < container.getChildCount(); i++) {
            adapter.getView(i, container.getChildAt(i), container);
        }
    }
}
