package com.ralvador.photogenic.activity;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;

/**
 * Static page (拍摄贴士) that only inflates its layout.
 */
public class PaiSheTieShiActivity extends BaseActivity {
    @Override
    public int setContentViewId() {
        return R.layout.activity_paishetieshi;
    }

    @Override
    public void initViews() {

    }
}
