package com.example.tdrjsdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView for PullToRefreshLayout. It may be pulled down when its first item is shown with
 * its top at or below TOP, and pulled up when it cannot scroll any further down.
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

    private int top;

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTOP(int top) {
        this.top = top;
    }

    @Override
    public boolean canPullDown() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return first != null && getChildAdapterPosition(first) == 0 && first.getTop() >= top;
    }

    @Override
    public boolean canPullUp() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return true;
        }
        return !canScrollVertically(1);
    }
}
