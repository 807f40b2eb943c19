/*
 * Serves a fixed list of fragments, one per page, in list order.
 */
package com.ralvador.photogenic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The feed's pages: nearby posts and articles.
 */
public class DyncViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> list;

    public DyncViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own fragment instance; FragmentPagerAdapter calls this only when no
        // fragment for that position is attached yet.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
