package com.ralvador.photogenic;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralvador.photogenic.activity.LauncherGuideActivity;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.SplashScreen;
import com.ralvador.photogenic.fragment.DyncFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the splash and answers its permission request, as the user would. */
    private SplashScreen launch() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        next(splash);
        splash.onRequestPermissionsResult(119, new String[0], new int[0]);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void newVersionShowsGuideThenTabs() {
        SplashScreen splash = launch();
        Intent guide = next(splash);
        assertEquals(LauncherGuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void loggedOutUserReachesLogin() {
        MyApplication.PreferencesUtil.setString("versionName", BuildConfig.VERSION_NAME);
        SplashScreen splash = launch();
        Intent root = next(splash);
        assertEquals(RootViewActivity.class.getName(), root.getComponent().getClassName());
        RootViewActivity rootView = Robolectric.buildActivity(RootViewActivity.class, root).create().get();
        assertEquals(LoginActivity.class.getName(), next(rootView).getComponent().getClassName());
        assertTrue(rootView.isFinishing());
    }

    @Test
    public void loggedInUserSeesFeedTab() {
        logIn("u1");
        RootViewActivity rootView = Robolectric.setupActivity(RootViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment front = null;
        for (Fragment f : rootView.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.framelyt && f.isVisible()) front = f;
        }
        assertTrue(front instanceof DyncFragment);
        assertTrue(rootView.findViewById(R.id.root_menu_dync_btn).isSelected());
    }
}
