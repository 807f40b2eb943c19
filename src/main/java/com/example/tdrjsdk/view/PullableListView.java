/*
 * Tells PullToRefreshLayout whether the list is at its top or bottom edge. It also runs its own
 * footer-driven page load: an idle scroll or a tap calls load(), which stays in loading until the
 * owner calls setHasMoreData. The footer is hidden until setLoadmoreVisible(true) is called.
 */
package com.example.tdrjsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.R;

/**
 * A ListView for PullToRefreshLayout. Its footer loads the next page: when the list comes to rest
 * on it, or when it is tapped, OnLoadListener.onLoad is called once until setHasMoreData answers.
 */
public class PullableListView extends ListView implements Pullable {

    private OnLoadListener onLoadListener;
    private TextView loadMoreView;
    private boolean hasMoreData = true;
    private boolean loading;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setPadding(0, padding, 0, padding);
        loadMoreView.setText(R.string.pull_up_to_load);
        loadMoreView.setVisibility(View.GONE);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // The text sits in a holder so that the footer row shrinks to nothing when it is hidden.
        FrameLayout footer = new FrameLayout(context);
        footer.addView(loadMoreView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The footer is added as not selectable, with null data.
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With an adapter set, getCount includes the footer, so the last position is the
                // footer row. Coming to rest with that row visible calls load(), which returns at
                // once while the text is hidden.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    load();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void load() {
        // Each guard covers one case: a load already running, no more pages, the footer hidden, or
        // no listener to ask. Repeated idle events or taps therefore call onLoad only once.
        if (loading || !hasMoreData || loadMoreView.getVisibility() != View.VISIBLE || onLoadListener == null) {
            return;
        }
        loading = true;
        loadMoreView.setText(R.string.loading_more);
        onLoadListener.onLoad(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadmoreVisible(boolean visible) {
        loadMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a running load and shows whether another page can be loaded.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        loading = false;
        loadMoreView.setText(hasMoreData ? R.string.pull_up_to_load : R.string.no_more_data);
    }

    @Override
    public boolean canPullDown() {
        // With no rows at all the list counts as being at both edges, so either pull is allowed.
        if (getCount() == 0) {
            return true;
        }
        // The list is at its top only when the first row is shown with its top not above the
        // list's top edge. The null check covers a list that has not been laid out yet.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        // getChildAt takes an index among the rows shown, so the first visible position is
        // subtracted: with positions 5 to 12 shown, child 7 is the last. That row's bottom must
        // lie within the list's height, so a last row that is cut off does not count.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getHeight();
    }

    public interface OnLoadListener {
        void onLoad(PullableListView pullableListView);
    }
}
