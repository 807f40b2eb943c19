/*
 * Lets the user change the nickname. The stored CustomerInfo is read through
 * `MyApplication.PreferencesUtil`, and the current name is shown as a hint. Input is limited by
 * the emoji and length filters from StringUtils. Empty input is rejected; otherwise userId and
 * nickName are posted to cust/modifyCustInfo. A reply with state "1" saves the new nickname
 * locally and closes the screen.
 */
package com.ralvador.photogenic.activity;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity {

	/**
	 * Tags the request so `onAfterHttpRequest` can tell this reply apart.
	 */
	private static final int CODE_CHANGENAME =1;
	private CustomerInfo customerInfo;// 本地保存的用户信息
	private EditText setname; // 更改昵称的编辑区域
	/**
	 * Holds the submitted name until the reply arrives.
	 */
	private String nickName;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_bt_changname: // 改名的返回按钮
			this.finish(); // 关闭当前页面并回退到上一个页面
			break;
		case R.id.confirm_bt_changename: // 改名activity的更改按钮
			nickName = setname.getText().toString();
			// Stops before any request is built when the box has no text.
			if(StringUtils.isEmpty(nickName)){
				toast("请输入昵称");
				return;
			}
			String id = customerInfo.getUserId();
			String changeName_url = this.getResources().getString(
					R.string.base_url)+ "cust/modifyCustInfo";
			JSONObject json = new JSONObject();
			try {
				json.put("userId", id);
				json.put("nickName", nickName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getHttpJSON01(changeName_url, CODE_CHANGENAME, json);
			
			break;
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_changename;
	}
	@Override
	public void initViews() {
		// Read once here; the same object is changed and written back when the update succeeds.
		customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
		setname = (EditText) findViewById(R.id.setname_edt_changename); // 通过id找到昵称编辑区
		setname.setHint(customerInfo.getNickName());
		// The filters act while the user types, so the text read on confirm has already passed
		// them.
		setname.setFilters(new InputFilter[] { StringUtils.emojiFilter,
				StringUtils.lengthFilter });
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// A null result or another request code is ignored.
		if (requestCode == CODE_CHANGENAME && result != null) {
			JSONObject jsonObject = (JSONObject) result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				toast(msg);
				// On any other state the server message has been shown and the screen stays open
				// for another try.
				if (state.equals("1")) {
					customerInfo.setNickName(nickName);
					// Writes back under the same key it was read from, replacing the whole stored
					// object.
					MyApplication.PreferencesUtil.setObject("customerInfo", customerInfo);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
