/*
 * Sends feedback text, with the stored customer's user ID, telephone and login name when present,
 * to base_url plus advice/add under request code 100. On state 1 it thanks the user and closes; on
 * any other state it shows the server's msg.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TouSuActivity extends BaseActivity {

	EditText adviceContentET = null;

	@Override
	public int setContentViewId() {
		return R.layout.activity_tousu;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.advice_submit_btn:

			getOrderInfo();

			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		adviceContentET = (EditText) findViewById(R.id.advice_content);
	}

	public void getOrderInfo() {
		
		// Blank or whitespace-only input sends nothing and shows nothing. Non-blank input is sent
		// untrimmed.
		if (!adviceContentET.getText().toString().trim()
				.equalsIgnoreCase("")) {

			CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
			String Url = getResources().getString(R.string.base_url) + "advice/add";
			
			try {
			JSONObject json = new JSONObject();
			json.put("content", adviceContentET.getText().toString());
			// Without a stored customer, only the content is sent.
			if(customerInfo != null){
				json.put("userId", customerInfo.getUserId());
				json.put("telephone", customerInfo.getTelephone());
				json.put("username", customerInfo.getLoginName());
			}
			getHttpJSON01(Url, 100, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode == 100) {
			// A null result is ignored, so a failed request gives no message.
			if (result != null) {
				JSONObject json = (JSONObject) result;
				final String state = json.optString("state");
				final String msg = json.optString("msg");
				if (state.equals("1")) {// 若接口返回值为1，则成功;若为0，则失败
					toast("小镜子收到您的建议啦，谢谢支持！");
					finish();
				} else {
					toast(msg);
				}
			}
		}
	}
}
