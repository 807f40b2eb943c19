package com.ralvador.photogenic.activity;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;

/**
 * Static page (招募专属摄影师) that only inflates its layout.
 */
public class ZhaoMuActivity extends BaseActivity {
    @Override
    public int setContentViewId() {
        return R.layout.activity_zhaomu;
    }

    @Override
    public void initViews() {

    }
}
