/*
 * Lets the user change the password. On confirm, the old and new passwords are read from their
 * boxes and posted with the stored userId to cust/modifyPassword. The server's reply message is
 * always shown, and the screen closes only when the state is "1". Nothing is stored locally, and
 * no values are cached between requests.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
	/**
	 * Identifies this screen's request when the reply comes back.
	 */
	private static final int CODE_CHANGEPASSWORD = 1;
	private EditText oldpassword_edt; // 原密码编辑区
	private EditText newpassword_edt; // 新密码编辑区
	private String oldpassword; // 保存原密码
	private String newpassword; // 保存新密码
	private String changepassword_url; // 修改密码的url

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 这些事件由Activity直接处理
		case R.id.back_bt_changepassword:
			this.finish(); // 关闭当前页面并回退到上一个页面
			break;
		case R.id.confirm_bt_changepassword:
			// 让修改密码的页面连接到服务器，并同时传送数据
			// 获取原密码及新密码
			oldpassword = oldpassword_edt.getText().toString();
			newpassword = newpassword_edt.getText().toString();
			// The userId is read from the stored CustomerInfo at click time instead of being kept
			// from `initViews`.
			String id =MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class).getUserId();

			// The endpoint is the base_url string resource plus this path.
			changepassword_url = this.getResources().getString(R.string.base_url) + "cust/modifyPassword";
			JSONObject json = new JSONObject();
			try {
				json.put("userId", id);
				json.put("oldPassword", oldpassword);
				// Both passwords are sent as typed, even when empty; the server decides and
				// reports the outcome through msg.
				json.put("newPassword", newpassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getHttpJSON01(changepassword_url, CODE_CHANGEPASSWORD, json);
			break;
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_changepassword;
	}

	@Override
	public void initViews() {
		oldpassword_edt = (EditText) findViewById(R.id.oldpw_edt_changepassword); // 通过id找到原密码编辑区
		newpassword_edt = (EditText) findViewById(R.id.newpw_edt_changepassword);
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// A null result or a different request code is ignored.
		if (requestCode == CODE_CHANGEPASSWORD && result != null) {
			JSONObject jsonObject = (JSONObject) result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				// The message is shown for both success and failure.
				toast(msg);
				// Unlike the profile screens, success changes no stored data and only closes the
				// screen.
				if (state.equals("1")) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
