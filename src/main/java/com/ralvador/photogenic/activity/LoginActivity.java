/*
 * Checks the phone and password fields, posts them as JSON to cust/login, and handles the reply in
 * onAfterHttpRequest. A reply with state "1" and a custInfo object is copied into a CustomerInfo,
 * saved to preferences with the login type, and the tab host then replaces this task.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with phone number and password, stores the user under "customerInfo" and opens the tab
 * host. It is also the way to registration and password reset.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Tags the login request so onAfterHttpRequest can tell its reply apart.
     */
    private static final int LOGIN_CODE = 1;
    // 手机号登录
    static final String LOGIN_TYPE_PHONE = "0";
    private EditText phoneEdt, passwordEdt;

    @Override
    public int setContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        phoneEdt = (EditText) findViewById(R.id.login_phone_edt);
        passwordEdt = (EditText) findViewById(R.id.login_password_edt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The phone is trimmed but the password is not, so spaces in a password are sent
                // as typed.
                String phone = phoneEdt.getText().toString().trim();
                String password = passwordEdt.getText().toString();
                if (phone.equals("") || password.equals("")) {
                    toast("请输入手机号和密码");
                    return;
                }
                JSONObject json = new JSONObject();
                // put with non-null string keys and values does not fail in practice; the catch
                // only logs.
                try {
                    json.put("phoneNum", phone);
                    json.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply comes back through onAfterHttpRequest with LOGIN_CODE.
                getHttpJSON01(getResources().getString(R.string.base_url) + "cust/login", LOGIN_CODE, json);
                break;
            case R.id.login_regist_tv:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.login_find_password_tv:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // A null result is dropped with no message here.
        if (result == null || requestCode != LOGIN_CODE) {
            return;
        }
        JSONObject jsonObject = (JSONObject) result;
        JSONObject object = jsonObject.optJSONObject("custInfo");
        // Both the state "1" and the custInfo object are needed; otherwise the server's msg is
        // shown and nothing is stored.
        if (!"1".equals(jsonObject.optString("state")) || object == null) {
            toast(jsonObject.optString("msg"));
            return;
        }
        // optString gives an empty string for any missing field, so absent profile fields are
        // stored as "".
        CustomerInfo customerInfo = new CustomerInfo();
        customerInfo.setUserId(object.optString("id"));
        customerInfo.setTelephone(object.optString("telephone"));
        customerInfo.setLoginName(object.optString("loginName"));
        customerInfo.setNickName(object.optString("nickName"));
        customerInfo.setImageUrl(object.optString("imageUrl"));
        customerInfo.setSex(object.optString("sex"));
        customerInfo.setBirthday(object.optString("birthday"));
        customerInfo.setEmail(object.optString("email"));
        customerInfo.setSchool(object.optString("school"));
        // The user and login type are saved before RootViewActivity starts, so the tab host can
        // read them.
        MyApplication.PreferencesUtil.setObject(MySharedPreferencesUtil.CUSTOM_INFO, customerInfo);
        MyApplication.PreferencesUtil.setString(MySharedPreferencesUtil.LOGIN_TYPE, LOGIN_TYPE_PHONE);
        // 登录页可能是任务里唯一的页面（退出登录会清空任务），所以新开标签页
        Intent intent = new Intent(this, RootViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
