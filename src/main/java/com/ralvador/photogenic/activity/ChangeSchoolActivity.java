/*
 * Lets the user change the school name. `initViews` creates its own MySharedPreferencesUtil to
 * read the stored CustomerInfo and shows the current school as a hint when a profile exists. On
 * confirm, empty input is rejected; otherwise userId and school are posted to cust/modifyCustInfo.
 * A reply with state "1" writes the new school into the stored object through that same util
 * instance and closes the screen.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSchoolActivity extends BaseActivity {
	/**
	 * Request code matched against the reply in `onAfterHttpRequest`.
	 */
	private static final int CODE_CHANGESCHOOL = 1;
	private MySharedPreferencesUtil sharedPreferencesUtil;// 创建MySharedPreferencesUtil对象进行本地存取
	private CustomerInfo customerInfo;// 本地保存的用户信息
	private EditText setSchool;
	private Button confirm;
	/**
	 * Keeps the submitted name for use when the reply arrives.
	 */
	private String schoolName;
	private String changeschool_url;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_bt_changeschool:
			this.finish();
			break;
		case R.id.confirm_bt_changeschool:
			/*
			 * 将输入的院校名称转成String类型字符串保存
			 */
			schoolName = setSchool.getText().toString();
			// Only exactly empty text is rejected; a name made only of spaces passes and is sent.
			if ("".equals(schoolName)) {
				toast("请输入院校名称");
				return ;
			}
			String id = customerInfo.getUserId();
			System.out.println("id" + id);

			System.out.println("存储完毕");
			

			// The URL is built from the base_url resource plus the modify path on each click.
			changeschool_url = this.getResources().getString(
					R.string.base_url)
					+ "cust/modifyCustInfo";
			JSONObject json = new JSONObject();
			try {
				json.put("userId", id);
				json.put("school", schoolName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getHttpJSON01(changeschool_url, CODE_CHANGESCHOOL, json);
			break;
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_changeschool;
	}

	@Override
	public void initViews() {
		setSchool = (EditText) findViewById(R.id.setschool_edt_changeschool);
		confirm = (Button) findViewById(R.id.confirm_bt_changeschool);

		// A separate instance, unlike the other screens, which use
		// `MyApplication.PreferencesUtil`; it reads the same "customerInfo" key.
		sharedPreferencesUtil = new MySharedPreferencesUtil(this);
		customerInfo = sharedPreferencesUtil.getObject(
				"customerInfo", CustomerInfo.class);
		// The hint is set only when a stored profile was found.
		if (customerInfo != null) {
			setSchool.setHint(customerInfo.getSchool());
		}

	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// 当CODE_CHANGESCHOOL时
		if (requestCode == CODE_CHANGESCHOOL && result != null) {
			JSONObject jsonObject = (JSONObject) result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				toast(msg);
				// Other states leave the stored data unchanged and keep the screen open.
				if (state.equals("1")) {
					customerInfo.setSchool(schoolName);
					// Saved through the same instance that loaded the object, under the same key.
					sharedPreferencesUtil.setObject(
							"customerInfo", customerInfo);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
