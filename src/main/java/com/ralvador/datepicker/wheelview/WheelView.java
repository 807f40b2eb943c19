/*
 * Draws a vertical picker wheel from a WheelViewAdapter and turns drags and flings into item
 * changes. Drags from the GestureDetector and frames from the Scroller both pass through doScroll,
 * which moves scrollingOffset and shifts currentItem each time a whole item height is crossed.
 * When the finger lifts, or a fling ends, with the offset off-centre, justify starts a short
 * Scroller run to the nearest item. The scrollStep runnable drives every Scroller run, frame by
 * frame. The scrolling flag keeps listeners from hearing repeated starts or finishes.
 */
package com.ralvador.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ralvador.datepicker.R;
import com.ralvador.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item sits in the middle under the wheel_val bar, with the
 * neighbours above and below. It follows drags and flings, then settles on the nearest item.
 */
public class WheelView extends View {

    /**
     * Rows shown at once unless setVisibleItems changes it; onMeasure sizes the view from this
     * count.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the settle animation that justify starts.
     */
    private static final int JUSTIFY_MS = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    /**
     * Height of one item in pixels, taken from item 0; 0 means not measured yet, and
     * setViewAdapter resets it to 0.
     */
    private int itemHeight;
    /**
     * How far the items have moved up from their resting place, in pixels.
     */
    private int scrollingOffset;
    private boolean scrolling;
    /**
     * Feeds both flings and justify runs; scrollStep reads it each frame.
     */
    private Scroller scroller;
    /**
     * Scroller position at the previous frame, so each frame applies only the change since then;
     * it is reset to 0 before each run because every run starts at y 0.
     */
    private int lastScrollerY;
    private GestureDetector gestureDetector;
    private Drawable centerDrawable;
    /**
     * One view per drawing slot, passed back to the adapter as convertView so views are reused
     * between frames.
     */
    private List<View> itemViews = new ArrayList<View>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Each frame applies the Scroller's movement since the last frame and posts itself again. When
     * the Scroller stops, a nonzero offset starts justify, which begins a new run; a zero offset
     * ends the gesture.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
                ViewCompat.postOnAnimation(WheelView.this, this);
            } else if (scrollingOffset != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
        setBackgroundResource(R.drawable.wheel_bg);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling or settle, so the wheel holds under the finger.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which raises scrollingOffset and
                // moves toward later items.
                doScroll(Math.round(distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                // The velocity is negated so an upward fling (negative velocityY) gives a growing
                // y, matching the drag direction; the y limits are so wide that only doScroll's
                // end checks stop the wheel.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                ViewCompat.postOnAnimation(WheelView.this, scrollStep);
                return true;
            }
        });
        // A finger held still before dragging must still turn the wheel.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The old height and cached views belong to the previous adapter, so both are dropped and
        // remeasured.
        itemHeight = 0;
        itemViews.clear();
        // A shorter adapter (a month with fewer days) keeps the last item chosen.
        if (currentItem >= viewAdapter.getItemsCount()) {
            // For an empty adapter this gives max(0, -1), which is 0.
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps straight to the item with no animation and no listener calls; an empty or missing
     * adapter leaves the state unchanged.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        currentItem = itemIndex(index);
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Wraps index round the adapter when cyclic, otherwise keeps it in range.
     */
    private int itemIndex(int index) {
        // Requires count above 0; in cyclic mode 0 would divide by zero. The double modulo handles
        // negatives: with count 12, index -1 gives -1 % 12 = -1, then (-1 + 12) % 12 = 11.
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * Every item is taken to have the height of item 0, measured unconstrained and cached. Returns
     * 0 while there is no adapter or it is empty.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Moves the items up by delta pixels; every whole item height passed changes the current item.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        if (viewAdapter == null || height == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the remaining offset stays inside (-height,
        // height). With height 40, an offset of 30 plus a delta of 25 gives 55, moves one item on
        // and leaves 15; an offset of -50 moves one item back and leaves -10.
        int count = scrollingOffset / height;
        int position = itemIndex(currentItem + count);
        if (!cyclic) {
            // Without wrapping, the clamp can stop short of the requested count, so only the items
            // actually passed are taken off the offset.
            count = position - currentItem;
        }
        currentItem = position;
        scrollingOffset -= count * height;
        if (!cyclic && ((currentItem == 0 && scrollingOffset < 0)
                || (currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset > 0))) {
            // The first or last item was reached: the wheel stops there.
            scrollingOffset = 0;
            // Stops a fling at the end; otherwise scrollStep would keep feeding movement the end
            // check would discard.
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Settles on the nearest item.
     */
    private void justify() {
        int height = getItemHeight();
        int target = 0;
        // Rounds to the nearer item. With height 40, an offset of 25 targets 40 and scrolls 15
        // more, so doScroll passes a full item and leaves 0; an offset of 10 targets 0 and scrolls
        // back 10.
        if (scrollingOffset > height / 2) {
            target = height;
        } else if (scrollingOffset < -height / 2) {
            target = -height;
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_MS);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag partway through.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // While a fling is still running, scrollStep does the settling when it ends, so only an
        // idle Scroller is settled here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (scrollingOffset != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
        // Claims the whole gesture so later move and up events keep arriving.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // For example, a 40-pixel item and 5 visible items ask for 200 pixels plus padding,
        // limited by the parent's spec.
        int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        if (viewAdapter == null || height == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int width = getWidth();
        // Top of the centre row. With view height 200 and item height 40, it is 80.
        int centerTop = (getHeight() - height) / 2;
        // One extra row on each side covers the part-rows that show while the wheel is between
        // items. With 5 visible items, half is 3, so rows -3 to 3 are drawn.
        int half = visibleItems / 2 + 1;
        int slot = 0;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = itemIndex(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Slots count only the rows actually drawn, so off-end rows in non-cyclic mode do not
            // take a slot.
            View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
            View view = viewAdapter.getItem(index, convertView, null);
            if (slot < itemViews.size()) {
                itemViews.set(slot, view);
            } else {
                itemViews.add(view);
            }
            slot++;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            canvas.save();
            // Row i sits i item heights from the centre, shifted up by the offset. With centerTop
            // 80, height 40 and offset 10, row -1 is drawn at 30.
            canvas.translate(0, centerTop + i * height - scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Drawn after the items so the bar overlays the centre row.
        centerDrawable.setBounds(0, centerTop, width, centerTop + height);
        centerDrawable.draw(canvas);
    }
}
