/*
 * Shows the payment-success layout; it binds no views and has no logic beyond choosing that
 * layout.
 */
package com.ralvador.photogenic.activity;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;

public class PaySuccessActivity extends BaseActivity {


    @Override
    public int setContentViewId() {
        return R.layout.activity_paysuccess;
    }

    @Override
    public void initViews() {


    }
}
