/*
 * Robolectric tests of start-up and the root tab screen: the splash's choice between the guide and
 * the root activity, the root's redirect to login when nobody is logged in, tab switching and the
 * one-time tab-bar guide, the double-back exit, and a forced-update dialog driven by settings
 * placed on the local server. launch() is the shared start: it sets up the splash, consumes the
 * first started intent, answers the permission request and advances the main looper half a second.
 * The screen that follows depends on the stored versionName and on whether logIn ran, both of
 * which tests set before launching.
 */
package com.ralvador.photogenic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralvador.photogenic.activity.LauncherGuideActivity;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.SplashScreen;
import android.view.View;

import com.ralvador.photogenic.fragment.DyncEditFragment;
import com.ralvador.photogenic.fragment.DyncFragment;
import com.ralvador.photogenic.fragment.FindFragment;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.fragment.PersonalCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private Intent next(android.app.Activity a) {
        // Consumes and returns the next intent that a started, so consecutive calls see successive
        // starts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the splash and answers its permission request, as the user would. */
    private SplashScreen launch() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Any intent started during setup is consumed here, so that the test's next call sees only
        // what follows the permission answer.
        next(splash);
        // Answers with request code 119 and empty permission and result arrays, then runs whatever
        // the main looper has due within the next 500 ms.
        splash.onRequestPermissionsResult(119, new String[0], new int[0]);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void newVersionShowsGuideThenTabs() {
        // No versionName is stored, so the splash goes on to the guide.
        SplashScreen splash = launch();
        Intent guide = next(splash);
        assertEquals(LauncherGuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void loggedOutUserReachesLogin() {
        // Storing the current build's version name makes the splash go straight to the root
        // activity instead.
        MyApplication.PreferencesUtil.setString("versionName", BuildConfig.VERSION_NAME);
        SplashScreen splash = launch();
        Intent root = next(splash);
        assertEquals(RootViewActivity.class.getName(), root.getComponent().getClassName());
        // Only create() runs: with nobody logged in, the root starts login and finishes itself.
        RootViewActivity rootView = Robolectric.buildActivity(RootViewActivity.class, root).create().get();
        assertEquals(LoginActivity.class.getName(), next(rootView).getComponent().getClassName());
        assertTrue(rootView.isFinishing());
    }

    private static Fragment front(RootViewActivity rootView) {
        // Idles first so pending fragment transactions commit, then returns the last visible
        // fragment in the framelyt container, or null when none is visible.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment front = null;
        for (Fragment f : rootView.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.framelyt && f.isVisible()) front = f;
        }
        return front;
    }

    @Test
    public void loggedInUserSeesFeedTabAndSwitchesTabs() {
        logIn("u1");
        RootViewActivity rootView = Robolectric.setupActivity(RootViewActivity.class);
        assertTrue(front(rootView) instanceof DyncFragment);
        assertTrue(rootView.findViewById(R.id.root_menu_dync_btn).isSelected());

        rootView.findViewById(R.id.root_menu_explore_btn).performClick();
        assertTrue(front(rootView) instanceof FindFragment);
        rootView.findViewById(R.id.root_camera_rl).performClick();
        // The camera button shows the edit fragment and clears the explore tab's selection.
        assertTrue(front(rootView) instanceof DyncEditFragment);
        assertFalse(rootView.findViewById(R.id.root_menu_explore_btn).isSelected());
        rootView.findViewById(R.id.root_menu_msg_btn).performClick();
        assertTrue(front(rootView) instanceof MessageListFragment);
        rootView.findViewById(R.id.root_menu_personal_btn).performClick();
        assertTrue(front(rootView) instanceof PersonalCenterFragment);
        assertTrue(rootView.findViewById(R.id.root_menu_personal_btn).isSelected());
        // the guide over the tab bar shows until it is tapped away, once
        View guide = rootView.findViewById(R.id.root_menu_guide_mask);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // A second root activity does not show the guide again, so its dismissal outlives the
        // first activity.
        assertEquals(View.GONE, Robolectric.setupActivity(RootViewActivity.class).findViewById(R.id.root_menu_guide_mask).getVisibility());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsLeaveTheApp() {
        logIn("u1");
        RootViewActivity rootView = Robolectric.setupActivity(RootViewActivity.class);
        rootView.onBackPressed();
        // The first back press only shows the exit hint and keeps the activity alive.
        assertEquals(rootView.getString(R.string.desc_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(rootView.isFinishing());
        rootView.onBackPressed();
        // The second press finishes the activity and marks the application as in the background.
        assertTrue(rootView.isFinishing());
        assertTrue(MyApplication.isBackground);
    }

    @Test
    public void forcedUpdateIsOfferedAndLaterQuitsTheApp() throws Exception {
        logIn("u1");
        // The server advertises a version code one above this build's.
        DiscoverTest.server("umeng/setVersion", "{versionCode:" + (BuildConfig.VERSION_CODE + 1) + ",versionName:'9.9.9'}");
        try {
            // no upgrade_mode: no check runs, so no offer
            Robolectric.setupActivity(RootViewActivity.class);
            // Fifty rounds of idling 10 ms apart give any background check time to post a dialog
            // before asserting that none appeared.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // With upgrade_mode set to a value built from this build's version code, a new root
            // activity does offer the update.
            DiscoverTest.server("umeng/setConfig", "{key:'upgrade_mode',value:'1;" + BuildConfig.VERSION_CODE + "f'}");
            RootViewActivity rootView = Robolectric.setupActivity(RootViewActivity.class);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            // The negative button finishes the root activity while the update is forced.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(rootView.isFinishing());
        } finally {
            // Clears upgrade_mode even on failure, so later tests start without it.
            DiscoverTest.server("umeng/setConfig", "{key:'upgrade_mode',value:''}");
        }
    }
}
