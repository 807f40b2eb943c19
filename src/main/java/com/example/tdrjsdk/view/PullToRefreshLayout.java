/*
 * Moves its content by two offsets, pullDownY and pullUpY, which dispatchTouchEvent sets from
 * finger movement and animateTo sets when a pull ends or finishes. onLayout places the head above
 * the content and the foot below it, shifted by the sum of the offsets. state limits when a pull
 * may begin and chooses the head and foot texts. A move this layout takes is hidden from the child
 * by a synthetic CANCEL; if the pull returns to 0 within the same gesture, the child is given a
 * synthetic DOWN. The owner must end each refresh or load with onRefreshFinish or onLoadFinish, or
 * the layout stays in REFRESHING or LOADING and no new pull starts.
 */
package com.example.tdrjsdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tdrjsdk.R;

/**
 * Holds one Pullable child (declared inside it in XML). Pulling the child down past the head's
 * height starts a refresh; pulling it up at its end (only with an OnPullListener and pull-up
 * enabled) starts a load. The head and the foot are TextViews made here.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * A refresh runs INIT, RELEASE_TO_REFRESH, REFRESHING, DONE, then INIT again. A load runs
     * INIT, RELEASE_TO_LOAD, LOADING, DONE, then INIT. A new pull can begin only in INIT.
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    public static final int SUCCEED = 0;

    /**
     * The content follows half of the finger travel.
     */
    private static final float PULL_RATIO = 2f;
    /**
     * FINISH_SHOW_MS is how long the finish text stays before the head or foot slides away.
     * BACK_MS is the length of every offset animation.
     */
    private static final int FINISH_SHOW_MS = 500;
    private static final int BACK_MS = 200;

    private int state = INIT;
    private OnRefreshListener onRefreshListener;
    private OnPullListener onPullListener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;

    private View pullableView;
    private TextView headView;
    private TextView footView;
    /**
     * headHeight is 60 dp in pixels. It is the height of both the head and the foot, and the pull
     * distance past which a release starts work.
     */
    private int headHeight;
    private int touchSlop;

    /**
     * Offset of the content: pullDownY is 0 or more, pullUpY 0 or less.
     */
    private float pullDownY;
    private float pullUpY;
    private float downY;
    private float lastY;
    /**
     * pulling is true while the current move belongs to this layout. childCanceled records that
     * the child has been sent a CANCEL in this gesture and needs a fresh DOWN before it gets
     * further events.
     */
    private boolean pulling;
    private boolean childCanceled;
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = makeText(context, R.string.pull_to_refresh);
        footView = makeText(context, R.string.pull_up_to_load);
    }

    private TextView makeText(Context context, int text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child declared in XML must be the only child at this point. The head is inserted in
        // front of it and the foot after it. The child must implement Pullable, or the casts in
        // canStartPullDown and canStartPullUp throw.
        pullableView = getChildAt(0);
        addView(headView, 0);
        addView(footView);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnPullListener(OnPullListener onPullListener) {
        this.onPullListener = onPullListener;
    }

    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    public void setPullUpEnable(boolean pullUpEnable) {
        this.pullUpEnable = pullUpEnable;
    }

    public View getPullableView() {
        return pullableView;
    }

    public int getState() {
        return state;
    }

    /**
     * Shows the head and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        // The state is not checked here. Calling this during a load switches to REFRESHING while
        // pullUpY is animated back to 0 and pullDownY to headHeight.
        changeState(REFRESHING);
        animateTo(headHeight, 0, null);
        notifyRefresh();
    }

    public void refreshFinish(int refreshResult) {
        // Delegates to onRefreshFinish, which ignores any call made outside REFRESHING, so a late
        // or repeated call does nothing.
        onRefreshFinish(refreshResult);
    }

    public void onRefreshFinish(int refreshResult) {
        if (state != REFRESHING) {
            return;
        }
        headView.setText(R.string.finish);
        finish();
    }

    public void onLoadFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        footView.setText(R.string.load_finish);
        finish();
    }

    private void finish() {
        // The finish text stays for FINISH_SHOW_MS in DONE, which blocks new pulls. Both offsets
        // then slide to 0, and INIT resets both texts when that slide ends.
        changeState(DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        changeState(INIT);
                    }
                });
            }
        }, FINISH_SHOW_MS);
    }

    private void changeState(int to) {
        // Only the texts change here. INIT resets both; every other case touches only the side it
        // concerns. DONE keeps the finish text the caller set.
        state = to;
        switch (state) {
            case INIT:
                headView.setText(R.string.pull_to_refresh);
                footView.setText(R.string.pull_up_to_load);
                break;
            case RELEASE_TO_REFRESH:
                headView.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                headView.setText(R.string.refreshing);
                break;
            case RELEASE_TO_LOAD:
                footView.setText(R.string.release_to_load);
                break;
            case LOADING:
                footView.setText(R.string.loading_more);
                break;
            default:
                break;
        }
    }

    private void notifyRefresh() {
        // Both listeners hear a refresh, so a caller that sets both gets two onRefresh calls.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onPullListener != null) {
            onPullListener.onRefresh(this);
        }
    }

    private boolean canStartPullDown() {
        return pullDownEnable && state == INIT && ((Pullable) pullableView).canPullDown();
    }

    private boolean canStartPullUp() {
        // A pull-up also needs an OnPullListener, since only that listener has onLoadMore to
        // receive the load.
        return pullUpEnable && onPullListener != null && state == INIT
                && ((Pullable) pullableView).canPullUp();
    }

    /**
     * Animates the content offset from where it is to down (pull-down side) or up (pull-up side).
     */
    private void animateTo(float down, float up, AnimatorListenerAdapter endListener) {
        // A new slide cancels the running one and starts from wherever that one stopped. Each
        // frame interpolates linearly: from 150 to 90 at f = 0.5 gives 120. Each frame also
        // requests a layout, because onLayout reads the offsets.
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        final float toDown = down;
        final float toUp = up;
        backAnimator = ValueAnimator.ofFloat(0f, 1f);
        backAnimator.setDuration(BACK_MS);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                pullDownY = fromDown + (toDown - fromDown) * f;
                pullUpY = fromUp + (toUp - fromUp) * f;
                requestLayout();
            }
        });
        if (endListener != null) {
            backAnimator.addListener(endListener);
        }
        backAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (backAnimator != null) {
                    // A touch stops any slide in progress, so the finger takes the content where
                    // it is.
                    backAnimator.cancel();
                }
                downY = ev.getY();
                lastY = downY;
                pulling = false;
                childCanceled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Once a side has an offset, it keeps every move whatever the slop or direction,
                // so pulling back shrinks it. Starting a new pull needs the finger past touchSlop
                // from the down point, moving toward that side, in INIT, with the child at that
                // edge.
                boolean beyondSlop = Math.abs(ev.getY() - downY) > touchSlop;
                if (pullDownY > 0 || (beyondSlop && dy > 0 && canStartPullDown())) {
                    // The content moves half as far as the finger: a 40 px move adds 20 px. The
                    // clamp at 0 stops a reverse swipe at rest instead of letting it cross to the
                    // other side.
                    pullDownY = Math.max(0, pullDownY + dy / PULL_RATIO);
                    pulling = true;
                } else if (pullUpY < 0 || (beyondSlop && dy < 0 && canStartPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy / PULL_RATIO);
                    pulling = true;
                } else {
                    pulling = false;
                }
                if (pulling) {
                    updatePullState();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past headHeight starts the work. Releasing short of it leaves the
                // state at INIT, and the offset slides back to 0.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    notifyRefresh();
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (onPullListener != null) {
                        onPullListener.onLoadMore(this);
                    }
                }
                // A running refresh or load keeps its head or foot shown.
                float keepDown = state == REFRESHING ? Math.min(pullDownY, headHeight) : 0;
                float keepUp = state == LOADING ? Math.max(pullUpY, -headHeight) : 0;
                // For example, releasing at 250 px with a 180 px head keeps 180, while 100 px
                // during a refresh stays at 100. In any other state both offsets go back to 0.
                if (pullDownY != keepDown || pullUpY != keepUp) {
                    animateTo(keepDown, keepUp, null);
                }
                // The child already had a CANCEL in this gesture, so the UP is not passed on to
                // it.
                if (childCanceled) {
                    return true;
                }
                break;
            default:
                break;
        }
        if (pulling) {
            // The child loses the gesture while the content is being pulled.
            if (!childCanceled) {
                // The copy keeps the event's coordinates. It is recycled right after dispatch
                // because obtain takes it from a shared pool.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                childCanceled = true;
            }
            return true;
        }
        if (childCanceled) {
            // The pull went back to 0 inside the same gesture: the child starts a new one here.
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
            childCanceled = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The text flips both ways as the finger moves: with a 180 px head, 181 shows the release text
     * and 180 shows the pull text again. During REFRESHING or LOADING the offset still follows the
     * finger, but the state does not change.
     */
    private void updatePullState() {
        if (state == INIT && pullDownY > headHeight) {
            changeState(RELEASE_TO_REFRESH);
        } else if (state == RELEASE_TO_REFRESH && pullDownY <= headHeight) {
            changeState(INIT);
        } else if (state == INIT && -pullUpY > headHeight) {
            changeState(RELEASE_TO_LOAD);
        } else if (state == RELEASE_TO_LOAD && -pullUpY <= headHeight) {
            changeState(INIT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child always gets this layout's full size, so a pull moves it without resizing it.
        // The head and the foot each get headHeight.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHead = MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY);
        pullableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        headView.measure(exactWidth, exactHead);
        footView.measure(exactWidth, exactHead);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The summed offset shifts all three views together: a pullDownY of 120 moves the content
        // 120 px down with the head just above it. At 0, the head and the foot sit outside the
        // layout's bounds.
        int offset = (int) (pullDownY + pullUpY);
        headView.layout(0, offset - headHeight, width, offset);
        pullableView.layout(0, offset, width, offset + height);
        footView.layout(0, offset + height, width, offset + height + headHeight);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
