package com.ralvador.photogenic.activity;

import com.ralvador.photogenic.R;

/**
 * Shows the page of extra "url" (the home carousel's links).
 */
public class WebViewActivity extends com.example.tdrjsdk.activity.WebViewActivity {

    @Override
    public int setContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    public String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
