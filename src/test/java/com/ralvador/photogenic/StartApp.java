/*
 * Drives the app from SplashScreen through each screen it starts in turn, and prints the visible
 * text of every screen along the way. It hands over a permission result, advances the main looper
 * one second per step, and takes the next started intent from the current screen. It builds that
 * intent's activity and repeats, for at most four hops. print walks the window's view tree and
 * prints the text views and empty-field hints it finds.
 */
package com.ralvador.photogenic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvador.photogenic.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (README: the start command): the server stand-in, then
 * SplashScreen, following each screen it opens, and prints what every screen shows.
 * It is not part of the test run (its name does not end in Test).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity screen = Robolectric.setupActivity(SplashScreen.class);
        // Drops the intent SplashScreen started during setup, so the loop sees only what it starts
        // after the permission callback.
        shadowOf(screen).getNextStartedActivity();
        ((SplashScreen) screen).onRequestPermissionsResult(119, new String[0], new int[0]);
        // Caps the walk at four screens; the loop stops sooner once a screen starts nothing.
        for (int i = 0; i < 4; i++) {
            // Moves the main looper clock on by one second, so posts delayed up to that long run
            // before the screen is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            print(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls;
            try {
                // The class is loaded from the intent's component name; a name that can't be found
                // ends the run with a RuntimeException.
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            // 像系统一样：在onCreate里结束的页面不再resume
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).create();
            screen = controller.get();
            if (!screen.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // 引导页：点"立即体验"
            View start = screen.findViewById(R.id.guide_start_btn);
            if (start != null) {
                print(screen);
                // The click starts the next screen, and the next pass of the loop takes it from
                // this activity's started intents.
                start.performClick();
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * An invisible view is skipped along with its whole subtree, because the return comes before
     * the child loop.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // An empty EditText prints its hint in brackets instead, so a null hint prints as
            // "[null]".
            if (text.length() == 0 && v instanceof EditText) {
                text = "[" + ((EditText) v).getHint() + "]";
            }
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
