/*
 * Builds its pages, dots and title from the arrays given to start, and pages are switched by one
 * self-reposting Runnable. That Runnable is posted after start, after attach and after each touch
 * release, and removed on touch-down, on detach and before a restart. One page change listener
 * keeps the focused dot and the title in step with the current page. The adapter holds no views of
 * its own and only attaches the prebuilt ImageViews.
 */
package com.example.tdrjsdk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad carousel: one page per image (from URLs, or else from local resources), a dot per page in
 * the given layout, the page's title in the given TextView, and a switch to the next page every
 * switchTime ms (held while the user touches it). Without a fixed height it is half as high as
 * it is wide.
 */
public class MyPagerGalleryView extends ViewPager {

    private List<ImageView> pages = new ArrayList<ImageView>();
    private List<ImageView> dots = new ArrayList<ImageView>();
    private MyOnItemClickListener myOnItemClickListener;
    private int switchTime;

    /**
     * Moves one page forward and wraps from the last page to the first: with three pages, page 2
     * goes to 0. It then reposts itself, so once posted it keeps running until removeCallbacks
     * removes it.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            setCurrentItem((getCurrentItem() + 1) % pages.size());
            postDelayed(this, switchTime);
        }
    };

    public MyPagerGalleryView(Context context) {
        super(context);
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(Context context, String[] urls, int[] localRes, int switchTime,
                      LinearLayout dotsLayout, final int dotFocused, final int dotNormal,
                      final TextView titleView, final String[] titles) {
        this.switchTime = switchTime;
        // start may be called again. The pending switch, the old pages, the old dots and the old
        // dot views are dropped first, so nothing from the previous set survives.
        removeCallbacks(nextPage);
        pages.clear();
        dots.clear();
        dotsLayout.removeAllViews();
        // urls takes priority whenever it is not null; localRes is read only when urls is null.
        // titles is indexed by page position, and "" is shown past its end.
        int count = urls != null ? urls.length : localRes.length;
        // This is 4 dp in pixels, the gap on each side of every dot.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView page = new ImageView(context);
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (urls != null) {
                ImageLoader.getInstance().displayImage(urls[i], page);
            } else {
                page.setImageResource(localRes[i]);
            }
            // The index is copied into a final local, so each page's click listener reports its
            // own position.
            final int index = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myOnItemClickListener != null) {
                        myOnItemClickListener.onItemClick(index);
                    }
                }
            });
            pages.add(page);

            ImageView dot = new ImageView(context);
            // Only the first dot starts focused, which matches page 0 being shown after
            // setAdapter.
            dot.setImageResource(i == 0 ? dotFocused : dotNormal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dotsLayout.addView(dot, lp);
            dots.add(dot);
        }
        titleView.setText(titles.length > 0 ? titles[0] : "");

        // The pages already exist, so instantiateItem only attaches the one for the position and
        // returns that view as its key. isViewFromObject can then compare by identity.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Listeners from an earlier start are removed, so the dots and the title follow only the
        // current set.
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setImageResource(i == position ? dotFocused : dotNormal);
                }
                titleView.setText(position < titles.length ? titles[position] : "");
            }
        });
        // With one page or none the carousel never switches on its own. The touch and attach
        // handlers use the same size test.
        if (count > 1) {
            postDelayed(nextPage, switchTime);
        }
    }

    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down removes the timer. A lift or a cancel starts a full switchTime delay
        // again, so a page the user has just swiped to stays for the whole interval. Every event
        // is still passed on, so swiping works as usual.
        if (pages.size() > 1) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(nextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(nextPage);
                postDelayed(nextPage, switchTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching restarts the timer that detaching removed, so a carousel off the window
        // posts nothing.
        if (pages.size() > 1) {
            removeCallbacks(nextPage);
            postDelayed(nextPage, switchTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 720 px with a height that is not exact gives an exact height of 360 px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }
}
