package com.ralvador.photogenic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvador.photogenic.R;

/**
 * The guide shown on the first start of each version; RootViewActivity then stores the version,
 * so the next start goes straight to the tabs.
 */
public class LauncherGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_guide);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.guide_start_btn) {
            startActivity(new Intent(this, RootViewActivity.class));
            finish();
        }
    }
}
