/*
 * Gives each list row a horizontal menu that is revealed by dragging. MenuAdapter wraps the
 * caller's adapter, putting each row view into a MenuLayout, which lays the menu out past the
 * right edge of the row. The touch handlers follow one row from touch-down to release:
 * onInterceptTouchEvent picks the row and claims the gesture once it turns horizontal,
 * onTouchEvent scrolls that row by the finger's travel, and on release it snaps the row fully open
 * or shut. openView remembers the one open row, which is closed when another row is touched, when
 * its button is tapped, or when its layout is rebound.
 */
package com.ralvador.swipemenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows (from the adapter given to setAdapter) carry a menu made by the
 * SwipeMenuCreator. Swiping a row to the left reveals its menu; tapping a menu button calls the
 * OnMenuItemClickListener with the row's adapter position and the button's index.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The system's minimum travel in pixels before a move counts as a drag, scaled to the screen.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * The scrollX of the touched row at touch-down, so dragging a row that is already open
     * continues from its open position instead of jumping back.
     */
    private int startScroll;
    private boolean swiping;
    /**
     * The row under the current gesture; it is null when the finger went down on no row, on a
     * header or footer, or on a row whose menu has no width, which turns swiping off for the whole
     * gesture.
     */
    private MenuLayout touchView;
    private MenuLayout openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so each row the list receives is a MenuLayout.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives -1 off any row, and getChildAt then returns null for the
                // negative index, so touchView becomes null.
                View view = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchView = view instanceof MenuLayout && ((MenuLayout) view).menuWidth > 0 ? (MenuLayout) view : null;
                // Touching any other row, or empty space, closes the open menu at once without
                // animation.
                if (openView != null && openView != touchView) {
                    openView.scrollTo(0, 0);
                    openView = null;
                }
                startScroll = touchView != null ? touchView.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the row's children, so later
                // moves go to onTouchEvent with swiping already set.
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // This path covers gestures that no child took at touch-down, which come here
                // directly without passing through onInterceptTouchEvent.
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    // The list drops its own press, click or scroll for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Moving left makes x grow. For example, with a menu 200 px wide, a closed row
                    // dragged 80 px left gives x = 80; an open row (startScroll 200) dragged 50 px
                    // right gives 150; values below 0 or above 200 are clamped.
                    int x = startScroll + (int) (downX - ev.getX());
                    touchView.scrollTo(Math.max(0, Math.min(x, touchView.menuWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps to the nearer end: with a 200 px menu, a scrollX of 101 opens
                    // it and 100 closes it. Returning true keeps the release from also counting as
                    // a click on the list.
                    if (touchView.getScrollX() > touchView.menuWidth / 2) {
                        touchView.scrollTo(touchView.menuWidth, 0);
                        openView = touchView;
                    } else {
                        touchView.scrollTo(0, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag counts only when it has passed the slop and has moved more sideways than up or
        // down, so ordinary vertical scrolling still reaches the list.
        return touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, with the menu buttons laid out just past its right edge.
     */
    private class MenuLayout extends ViewGroup {

        /**
         * The caller's row view; it always sits at child index 0, ahead of menuView.
         */
        View contentView;
        LinearLayout menuView;
        SwipeMenu menu;
        /**
         * The sum of the item widths, in pixels, and also how far the row scrolls when it is fully
         * open.
         */
        int menuWidth;
        /**
         * The adapter position this layout shows at the moment, set again on each bind; the button
         * listeners read it when clicked, so a recycled row reports its current item.
         */
        int position;

        MenuLayout(Context context, View contentView) {
            super(context);
            menu = new SwipeMenu(context);
            if (menuCreator != null) {
                // The creator is called once for each new layout and is not told the position, so
                // every row is built with the same kind of menu, which recycling then keeps.
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a button closes its row before the listener runs; the
                        // listener's return value is not used.
                        scrollTo(0, 0);
                        openView = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            setContentView(contentView);
            addView(menuView);
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Index 0 keeps the content view first, even when it is swapped on a recycled layout.
            addView(contentView, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content view is measured with the list's width and its own height parameter,
            // falling back to wrap_content. The layout takes only the content's size, so the menu
            // is measured to the row's height but lies outside the row's bounds.
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int childHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            contentView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            contentView.layout(0, 0, width, height);
            // The menu is placed just past the right edge: for a 1080 px row with a 200 px menu it
            // spans 1080 to 1280, and scrollTo(200) shows content pixels 200 to 1080 followed by
            // the whole menu.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /**
     * Hands out the wrapped adapter's rows inside MenuLayouts, reusing both.
     */
    private class MenuAdapter extends BaseAdapter {

        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The list watches the wrapped adapter itself, so its notifications reach the list.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Because the observers go to the wrapped adapter, calling notifyDataSetChanged on the
            // caller's own adapter refreshes the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Passing the view types through means the list only hands a layout back for rows of
            // the same type, so the recycled content view fits.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                // The old content view is offered to the wrapped adapter for reuse; if the adapter
                // returns a different view, that view replaces the old one inside the layout.
                View content = adapter.getView(position, layout.contentView, parent);
                if (content != layout.contentView) {
                    layout.setContentView(content);
                }
            } else {
                layout = new MenuLayout(parent.getContext(), adapter.getView(position, null, parent));
            }
            // A layout that was open and now shows another item is shut and forgotten, so no stale
            // open row is closed by a later touch.
            if (layout == openView) {
                openView = null;
            }
            layout.scrollTo(0, 0);
            layout.position = position;
            return layout;
        }
    }
}
