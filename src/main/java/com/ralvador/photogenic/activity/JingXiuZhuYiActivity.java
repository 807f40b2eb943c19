/*
 * Shows the activity_jingxiuzhuyi layout and sets up nothing else, since initViews is empty.
 */
package com.ralvador.photogenic.activity;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;

public class JingXiuZhuYiActivity extends BaseActivity {
    @Override
    public int setContentViewId() {
        return R.layout.activity_jingxiuzhuyi;
    }

    @Override
    public void initViews() {

    }
}
