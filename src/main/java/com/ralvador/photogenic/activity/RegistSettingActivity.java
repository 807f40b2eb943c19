/*
 * Takes a nickname and sex, sends them with the stored user id to cust/modifyCustInfo, and on
 * success saves the updated user to preferences and opens the tab host in a new task. The
 * CustomerInfo is read from preferences in initViews, so a user must already be stored there
 * before this page opens.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile set-up after registration: nickname and sex, saved with cust/modifyCustInfo; then the
 * tab host opens.
 */
public class RegistSettingActivity extends BaseActivity {

    /**
     * Tags the modify request so onAfterHttpRequest can tell its reply apart.
     */
    private static final int MODIFY_CODE = 1;
    private EditText nickEdt;
    private RadioButton manRb;
    private CustomerInfo customerInfo;

    @Override
    public int setContentViewId() {
        return R.layout.activity_regist_setting;
    }

    @Override
    public void initViews() {
        nickEdt = (EditText) findViewById(R.id.regist_setting_nick_edt);
        manRb = (RadioButton) findViewById(R.id.regist_setting_man_rb);
        // Read from the entry that LoginActivity writes under the same CUSTOM_INFO key; its user
        // id is sent with the change.
        customerInfo = MyApplication.PreferencesUtil.getObject(MySharedPreferencesUtil.CUSTOM_INFO, CustomerInfo.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.regist_setting_done_btn) {
            return;
        }
        // A nickname made only of spaces counts as empty after the trim.
        if (StringUtils.isEmpty(nickEdt.getText().toString().trim())) {
            toast("昵称不能为空");
            return;
        }
        customerInfo.setNickName(nickEdt.getText().toString().trim());
        // "1" when the male button is checked, otherwise "2".
        customerInfo.setSex(manRb.isChecked() ? "1" : "2");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", customerInfo.getUserId());
            json.put("nickName", customerInfo.getNickName());
            json.put("sex", customerInfo.getSex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives in onAfterHttpRequest with MODIFY_CODE.
        getHttpJSON01(getResources().getString(R.string.base_url) + "cust/modifyCustInfo", MODIFY_CODE, json);
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (result == null || requestCode != MODIFY_CODE) {
            return;
        }
        JSONObject jsonObject = (JSONObject) result;
        // On failure the server's msg is shown; the stored copy stays as it was, although the
        // in-memory object already holds the new values for a retry.
        if (!"1".equals(jsonObject.optString("state"))) {
            toast(jsonObject.optString("msg"));
            return;
        }
        // Saved only after the server accepts it, so preferences match the server.
        MyApplication.PreferencesUtil.setObject(MySharedPreferencesUtil.CUSTOM_INFO, customerInfo);
        Intent intent = new Intent(this, RootViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
