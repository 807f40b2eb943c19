/*
 * Hosts a DyncListFragment in the mydync_layout container, created with the type argument 102 and
 * isNeedLazy set to false, and handles only the back button.
 */
package com.ralvador.photogenic.activity;

import android.os.Bundle;
import android.view.View;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.DyncListFragment;
import com.ralvador.photogenic.utils.BaseActivity;

public class MyDyncListActivity extends BaseActivity {

    @Override
    public int setContentViewId() {
        return R.layout.activity_mydync_list;
    }



    @Override
    public void initViews() {

        DyncListFragment friendsFragment = new DyncListFragment();
        Bundle bundleFriend = new Bundle();
        bundleFriend.putInt("type", 102);
        // Passed to the fragment as its lazy-loading switch, turned off for this screen.
        bundleFriend.putBoolean("isNeedLazy", false);
        friendsFragment.setArguments(bundleFriend);
        // replace swaps out any fragment already in the container rather than stacking another on
        // top.
        getSupportFragmentManager().beginTransaction().replace(R.id.mydync_layout,friendsFragment).commit();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {

    }

}
