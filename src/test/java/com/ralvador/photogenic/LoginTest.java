/*
 * Robolectric tests of LoginActivity against the local server: a wrong password shows an error
 * toast and saves no customerInfo; the right one finishes the screen, starts the root activity,
 * and stores the user and a loginType of 0; empty fields show a prompt.
 */
package com.ralvador.photogenic;

import android.content.Intent;
import android.widget.EditText;

import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.info.CustomerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void wrongPasswordIsRefusedThenRightOneLogsIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_edt)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("手机号或密码错误");
        // A refused login saves no customerInfo.
        assertNull(MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class));

        ((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The screen finishing marks a successful login; only then are the started intent and the
        // saved preferences read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RootViewActivity.class.getName(), next.getComponent().getClassName());
        CustomerInfo user = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        assertEquals("u1", user.getUserId());
        assertEquals("小镜子", user.getNickName());
        // Phone-and-password login is stored as loginType "0".
        assertEquals("0", MyApplication.PreferencesUtil.getString("loginType"));
    }

    @Test
    public void emptyFieldsSendNothing() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_btn).performClick();
        // The prompt is checked right after the click with no wait, so it must be shown
        // synchronously.
        assertEquals("请输入手机号和密码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
