/*
 * Shows the about page and writes the app's version name, from MyApplication, into the version
 * text view.
 */
package com.ralvador.photogenic.activity;

import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;

/**
 * Static "about us" page with the version.
 */
public class AboutUsActivity extends BaseActivity {
    @Override
    public int setContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.about_version_tv)).setText("上镜 v" + ((MyApplication) getApplication()).getVersionName());
    }
}
