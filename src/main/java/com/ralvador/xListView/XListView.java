/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. Both grow by changing a
 * layout size as the finger drags (the header's content height, the footer's bottom margin), and
 * one Scroller animates whichever was released back, frame by frame, through computeScroll. The
 * refreshing and loading flags keep the two operations from overlapping; the listener starts its
 * work from onRefresh or onLoadMore, and the caller ends it with stopRefresh or stopLoadMore.
 */
package com.ralvador.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvador.photogenic.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer, both made here. Dragging the
 * first row down opens the header; releasing it past its height calls onRefresh. Dragging the last
 * row up, tapping the footer, or (with auto load) coming to rest on the footer calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag changes the header or footer by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    private static final int BACK_MS = 300;
    /**
     * The values scrollBack can take, telling computeScroll whether the scroller drives the header
     * height or the footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private IXListViewListener listener;
    private Scroller scroller;
    private int scrollBack;
    /**
     * -1 means no gesture is in progress; onTouchEvent also resets it at release or cancel.
     */
    private float lastY = -1;
    /**
     * 60 dp in pixels (180 at density 3). This is the header height past which a release refreshes
     * and the height it rests at while refreshing; half of it (90 px) is the footer margin past
     * which a release loads more.
     */
    private int contentHeight;

    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerHint;
    private LinearLayout footer;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        contentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Through this listener onScrollStateChanged can auto-load; a later setOnScrollListener
        // call from a caller replaces it.
        super.setOnScrollListener(this);

        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setText(R.string.pull_to_refresh);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        // The header starts at height 0 and is hidden; bottom gravity keeps the hint and time at
        // its lower edge while it grows.
        headerContent.setGravity(Gravity.BOTTOM);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable, and it is always position 0, which is why the touch code
        // tests for getFirstVisiblePosition() == 0.
        addHeaderView(header, null, false);

        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setText(R.string.pull_up_to_load);
        // The footer hint stays hidden until setPullLoadEnable(true).
        footerHint.setVisibility(View.GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer = new LinearLayout(context);
        footer.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, here, so that it stays after any footer the caller adds.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
        // While a load runs, the loading text is kept.
        if (enable && !loading) {
            footerHint.setText(R.string.pull_up_to_load);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getResources().getString(R.string.last_refresh_time, time));
    }

    public void stopRefresh() {
        if (refreshing) {
            // The flag is cleared before the reset, so resetHeaderHeight aims for 0 and the header
            // closes.
            refreshing = false;
            headerHint.setText(R.string.pull_to_refresh);
            resetHeaderHeight();
        }
    }

    /**
     * The footer margin is not touched here; it has already been animated back to 0 at release.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText(R.string.pull_up_to_load);
        }
    }

    private void startLoadMore() {
        // Nothing starts while a load or refresh is running, so a tap, a release and an auto-load
        // together trigger at most one onLoadMore.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerHint.setText(R.string.loading_more);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamping at 0 means dragging past closed leaves the header shut and never negative.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getFooterMargin() {
        return ((LinearLayout.LayoutParams) footerHint.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerHint.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        footerHint.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderHeight(getHeaderHeight() + (int) delta);
        if (!refreshing) {
            // While refreshing, the refreshing text stays; otherwise the hint switches once the
            // height passes contentHeight.
            headerHint.setText(getHeaderHeight() > contentHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
        }
        // Keeping the selection at the header pins the list to the top while the header grows.
        setSelection(0);
    }

    private void updateFooterMargin(float delta) {
        setFooterMargin(getFooterMargin() + (int) delta);
        if (!loading) {
            footerHint.setText(getFooterMargin() > contentHeight / 2 ? R.string.release_to_load : R.string.pull_up_to_load);
        }
    }

    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        // While refreshing the header stays open at its full height.
        int target = refreshing && height > contentHeight ? contentHeight : (refreshing ? height : 0);
        scrollBack = SCROLL_BACK_HEADER;
        // The scroller runs from the current height by target - height over BACK_MS; computeScroll
        // applies each step.
        scroller.startScroll(0, height, 0, target - height, BACK_MS);
        invalidate();
    }

    private void resetFooterMargin() {
        int margin = getFooterMargin();
        scrollBack = SCROLL_BACK_FOOTER;
        // The footer margin always animates back to 0.
        scroller.startScroll(0, margin, 0, -margin, BACK_MS);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If touch-down did not reach this method, the first event seen starts the tracking
        // instead.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the list moving under the finger as the
                // header grows does not change the measured travel.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the list is at the top and the header is already
                // open or the finger moves down; only otherwise can the footer take it.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RATIO);
                } else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && (getFooterMargin() > 0 || deltaY < 0)) {
                    updateFooterMargin(-deltaY / PULL_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getHeaderHeight() > 0) {
                    // A release past contentHeight starts the refresh; resetHeaderHeight then
                    // either keeps the header open or closes it.
                    if (pullRefreshEnable && !refreshing && getHeaderHeight() > contentHeight) {
                        refreshing = true;
                        headerHint.setText(R.string.refreshing);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getFooterMargin() > 0) {
                    if (getFooterMargin() > contentHeight / 2) {
                        startLoadMore();
                    }
                    resetFooterMargin();
                }
                break;
            default:
                break;
        }
        // The list always gets the event as well, so its own scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame sets the value the scroller has reached and asks for another frame, until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderHeight(scroller.getCurrY());
            } else {
                setFooterMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-load fires when scrolling comes to rest with the footer as the last row showing;
        // startLoadMore still applies its own checks.
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * After onRefresh the header stays open until stopRefresh is called; after onLoadMore, no
     * other load starts until stopLoadMore is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
