package com.ralvador.photogenic;

import android.os.Looper;

import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.fragment.DyncListFragment;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server stand-in on the port the string resources name.
 * Each test class gets a freshly seeded server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(18765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts as a fresh process would: the app's static flags at their first values. */
    @Before
    public void freshProcess() {
        MyApplication.isBackground = false;
        RootViewActivity.isShow = true;
        RootViewActivity.isNeedShow = true;
        MessageListFragment.isNewMessage = false;
        DyncListFragment.INTENT_REQ_HISTORY_FLAG = true;
    }

    /** Lets the main looper run until cond holds (HTTP replies arrive from worker threads). */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void logIn(String userId) {
        CustomerInfo info = new CustomerInfo();
        info.setUserId(userId);
        MyApplication.PreferencesUtil.setObject(MySharedPreferencesUtil.CUSTOM_INFO, info);
        MyApplication.PreferencesUtil.setString(MySharedPreferencesUtil.VERSION_NAME, BuildConfig.VERSION_NAME);
    }
}
