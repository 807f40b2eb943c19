/*
 * Lets the user change the account email. `initViews` loads the locally stored CustomerInfo and
 * shows the current email as the input hint. On confirm, the input is checked against an email
 * pattern, then userId and email are posted to cust/modifyCustInfo under CODE_CHANGEEMAIL. When
 * the reply carries state "1", the new email is written into the stored CustomerInfo and the
 * screen closes. The submitted email is kept in a field between the click and the reply.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends BaseActivity {

	/**
	 * Passed with the request and checked in `onAfterHttpRequest` to recognize this screen's
	 * reply.
	 */
	private static final int CODE_CHANGEEMAIL = 1;
	private MySharedPreferencesUtil sharedPreferencesUtil;// 用于本地存取的MySharedPreferencesUtil
	private CustomerInfo customerInfo;// 本地保存的用户信息
	private EditText setEmail;
	/**
	 * Kept because the reply arrives later and must store the value that was actually submitted.
	 */
	private String email;
	private String changeEmail_url;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 这些事件由Activity直接处理
		case R.id.back_bt_change_email:
			this.finish();
			break;
		case R.id.confirm_bt_changeemail:
			/*
			 * 将输入的邮箱转成String类型字符串保存
			 */
			email = setEmail.getText().toString();
			String strPattern = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(email);
			if (m.matches() == true) {
				String id = customerInfo.getUserId();
				System.out.println("id" + id);

				System.out.println("存储完毕");
				
				changeEmail_url = this.getResources().getString(
						R.string.base_url)
						+ "cust/modifyCustInfo";
				JSONObject json = new JSONObject();
				try {
					json.put("userId", id);
					json.put("email", email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getHttpJSON01(changeEmail_url, CODE_CHANGEEMAIL, json);
			} else {
				// Invalid input, including an empty box, only shows this message; no request is
				// sent.
				Toast.makeText(ChangeEmailActivity.this, "请正确填写邮箱", Toast.LENGTH_LONG).show();
			}
			// break 可以不写
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_changeemail;
	}

	@Override
	public void initViews() {
		sharedPreferencesUtil = MyApplication.PreferencesUtil;
		customerInfo = sharedPreferencesUtil.getObject("customerInfo",
				CustomerInfo.class);
		setEmail = (EditText) findViewById(R.id.setemail_edt_changeemail);
		// The current email appears as a hint only, so the box starts empty.
		setEmail.setHint(customerInfo.getEmail());
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// A null result is ignored and the screen stays open.
		if (requestCode == CODE_CHANGEEMAIL && result != null) {
			JSONObject jsonObject = (JSONObject) result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				toast(msg);
				// The server message is shown either way; only state "1" counts as success.
				if (state.equals("1")) {
					// Updating the stored copy lets other screens that read "customerInfo" see the
					// new email without asking the server again.
					customerInfo.setEmail(email);
					// 修改本地用户信息表→email
					sharedPreferencesUtil.setObject("customerInfo",
							customerInfo);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
