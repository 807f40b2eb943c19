package com.ralvador.photogenic.fragment;

import android.os.Bundle;

/**
 * A page of a ViewPager that loads when the user first sees it: onFirstUserVisible runs once, when
 * the page is visible and its views exist (the pager marks page 0 visible before onCreateView).
 */
public abstract class BaseLazyFragment extends BaseSupportFragment {

    private boolean isPrepared = false;
    private boolean isFirstVisible = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        if (getUserVisibleHint()) {
            firstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPrepared) {
            firstVisible();
        }
    }

    private void firstVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        }
    }

    public void onFirstUserVisible() {
    }
}
