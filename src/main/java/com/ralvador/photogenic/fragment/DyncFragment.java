/*
 * Hosts a two-page ViewPager, with nearby posts on page 0 and articles on page 1, and keeps a
 * RadioGroup tab bar in step with it in both directions. Each page or tab change also writes the
 * static RootViewActivity.isShow and isNeedShow fields: true for page 0 and false for page 1. A
 * double tap on the top bar scrolls the current page's list back to the top. When this fragment
 * becomes visible again, it may switch to the nearby tab and refresh it, depending on the static
 * DyncListFragment.INTENT_REQ_HISTORY_FLAG.
 */
package com.ralvador.photogenic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.adapter.DyncViewPagerAdapter;

import java.util.ArrayList;

public class DyncFragment extends Fragment {
    private RadioGroup dyncRg;
    private RadioButton nearRb;
    private ViewPager dyncViewPager;

    /**
     * List order is page order: index 0 is the nearby list and index 1 is the article list.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private final Bundle BundleNear = new Bundle();
    private final Bundle BundleFriend = new Bundle();

    private RelativeLayout topbarRl;
    //双击监听时间
    private long mPressedTime = 0;
    private Fragment nearFragment;
    private Fragment friendsFragment;
    private Fragment articleFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dync, container, false);
        // 标题栏
        topbarRl = (RelativeLayout) view.findViewById(R.id.top_bar);
        dyncRg = (RadioGroup) view.findViewById(R.id.dync_rg);
        nearRb = (RadioButton) view.findViewById(R.id.near_rb);
        dyncViewPager = (ViewPager) view.findViewById(R.id.dync_viewpager);

        BundleNear.putBoolean("isNeedLazy", true);
        BundleNear.putInt("type", DyncListFragment.TYPE_NEARBY);
        BundleFriend.putBoolean("isNeedLazy", true);
        BundleFriend.putInt("type", DyncListFragment.TYPE_FRIENDS);
        nearFragment = new DyncListFragment();
        // Created without arguments, so ArticleListFragment.onCreate leaves its two params null.
        articleFragment = new ArticleListFragment();

        nearFragment.setArguments(BundleNear);
        fragmentArrayList.add(nearFragment);
        fragmentArrayList.add(articleFragment);
        // A limit of 2 keeps both pages alive, so the double-tap handler can always reach each
        // page's mRecycler.
        dyncViewPager.setOffscreenPageLimit(2);
        dyncViewPager.setAdapter(new DyncViewPagerAdapter(getFragmentManager(), fragmentArrayList));
        dyncViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page to its tab. Checking the tab fires onCheckedChanged, which sets
                // the same page again and writes the same flags.
                switch (position) {
                    case 0:
                        RootViewActivity.isShow = true;
                        RootViewActivity.isNeedShow = true;
                        dyncRg.check(R.id.near_rb);
                        break;
                    case 1:
                        RootViewActivity.isShow = false;
                        RootViewActivity.isNeedShow = false;
                        dyncRg.check(R.id.special_rb);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dyncRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the tab to its page. Both listeners write identical flag values for a given
                // page, so the direction of the change does not matter.
                switch (checkedId) {
                    case R.id.near_rb:
                        RootViewActivity.isShow = true;
                        RootViewActivity.isNeedShow = true;
                        dyncViewPager.setCurrentItem(0);
                        break;
                    case R.id.special_rb:
                        RootViewActivity.isShow = false;
                        RootViewActivity.isNeedShow = false;
                        dyncViewPager.setCurrentItem(1);
                }
            }
        });
        topbarRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long mNowTime = System.currentTimeMillis();//获取第一次按键时间
                // Taps count as a double tap within 500 ms of the recorded tap. For example, a tap
                // at t=1000 is recorded and a tap at 1300 scrolls (300 ≤ 500). A tap at 1400 also
                // scrolls, because the recorded time is updated only in the first branch.
                if (mNowTime - mPressedTime > 500) {
                    mPressedTime = mNowTime;
                } else {
                    int position = dyncViewPager.getCurrentItem();
                    if (position == 0) {
                        DyncListFragment fragment = (DyncListFragment) nearFragment;
                        fragment.mRecycler.scrollToPosition(0);
                    } else if (position == 2) {
                        DyncListFragment fragment = (DyncListFragment) friendsFragment;
                        fragment.mRecycler.scrollToPosition(0);
                    }else if (position == 1) {
                        ArticleListFragment fragment = (ArticleListFragment) articleFragment;
                        fragment.mRecycler.scrollToPosition(0);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When other code has cleared the flag, it is set back to true and the nearby tab is
            // selected, scrolled to the top and refreshed. This happens once each time the flag is
            // cleared.
            if (!DyncListFragment.INTENT_REQ_HISTORY_FLAG) {
                DyncListFragment.INTENT_REQ_HISTORY_FLAG = true;
                nearRb.setChecked(true);
                DyncListFragment fragment = (DyncListFragment) nearFragment;
                fragment.mRecycler.scrollToPosition(0);
                fragment.refreshList();
            }
        }
    }
}
