/*
 * Phone-number registration screen: it requests an SMS code, then submits the phone number, code
 * and password to the register endpoint. Requesting a code disables the button and starts a
 * background thread that ticks once a second. Each tick posts to a Handler, and that Handler,
 * created in initViews, updates the button text and re-enables it after 60 ticks. Responses are
 * told apart by request codes 1 and 2. A successful registration stores the CustomerInfo and the
 * phone login type in preferences, then opens RegistSettingActivity.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.dialog.TextShowDialog;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private EditText phonenumber_edt_regist,checkoutma_edt_regist,passeword_edt_regist;
	private TextView getcheckma_bt;

	private Handler handler;
	private Message message;
	/**
	 * Seconds left on the countdown; the background thread decrements it and the stop message
	 * resets it to 60.
	 */
	private int time = 60;
	/**
	 * Keeps the countdown loop running; the thread clears it once time reaches 0.
	 */
	private Boolean flag = true;
	
	/**
	 * Request codes for the code request (1) and registration (2); the handler message codes reuse
	 * the same numbers separately.
	 */
	private static final int CHECKOUTMA_CODE1 = 1;
	private static final int CHECKOUTMA_CODE2 = 2;
	private static final int HANDLE_CODE = 1;
	private static final int HANDLE_STOP_TIMER = 2;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.getcheckma_bt:
			String phomeNumber = phonenumber_edt_regist.getText().toString();
			// An empty phone number shows a toast and neither starts the countdown nor sends a
			// request.
			if (!phomeNumber.equals("")) {
				String checkOutma_url = getResources().getString(R.string.base_url);
				checkOutma_url = checkOutma_url + "cust/sendValidateMsg";
				JSONObject json = new JSONObject();
				try {
					json.put("phoneNum", phomeNumber);
					// The button shows the full 60 and is disabled before the thread's first tick,
					// so repeated taps cannot start more timers.
					getcheckma_bt.setText(String.format("等待%ds",time));
					getcheckma_bt.setClickable(false);
					flag = true;
					// Each loop sleeps one second, decrements time and posts its value; at 0 it
					// stops and posts HANDLE_STOP_TIMER. For example, after 60 ticks the button
					// reads "获取验证码" again and time is back to 60. Views are changed only in the
					// handler, never on this thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while (flag) {
								try {
									Thread.sleep(1000);
									time --; 
									message = handler.obtainMessage();
									message.what = HANDLE_CODE;
									message.arg1 = time;
									handler.sendMessage(message);
									if (time==0) {
										flag = false;
										message = handler.obtainMessage();
										message.what = HANDLE_STOP_TIMER;
										handler.sendMessage(message);
									}
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}
						}
					}).start();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				getHttpJSON01(checkOutma_url, CHECKOUTMA_CODE1, json);
			}else {
				Toast.makeText(RegistActivity.this, "请先输入手机号",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shengming_tv:
			showAddCouponDialog();
			break;
		case R.id.registandload_bt:
			// Fields are sent as typed with no local checks, so the server's state and msg decide
			// the outcome.
			String phomeNumber2 = phonenumber_edt_regist.getText().toString();
			String checkMa = checkoutma_edt_regist.getText().toString();
			String password = passeword_edt_regist.getText().toString();
			String check_url = getResources().getString(R.string.base_url);
			check_url = check_url + "cust/register";
			JSONObject json = new JSONObject();
			try {
				json.put("phoneNum", phomeNumber2);
				json.put("code", checkMa);
				json.put("password",password);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			getHttpJSON01(check_url, CHECKOUTMA_CODE2, json);
			break;

		default:
			break;
		}

	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_register_v3;
	}

	@Override
	public void initViews() {
		phonenumber_edt_regist = (EditText) findViewById(R.id.phonenumber_edt_regist);  //手机号
		checkoutma_edt_regist = (EditText) findViewById(R.id.checkoutma_edt_regist);    //验证码
		passeword_edt_regist = (EditText) findViewById(R.id.passeword_edt_regist); //密码
		getcheckma_bt = (TextView) findViewById(R.id.getcheckma_bt);  //获取验证码

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_CODE:
					getcheckma_bt.setText(String.format("等待%ds",msg.arg1));
					break;
				case HANDLE_STOP_TIMER:
					// Reset here, so the next code request counts down from 60 again.
					time = 60;
					getcheckma_bt.setText("获取验证码");
					getcheckma_bt.setClickable(true);
					break;

				default:
					break;
				}

			}

		};

	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// Code 1 only reports whether the SMS was sent; code 2 also saves the account when state
		// is "1".
		if (result != null && requestCode==CHECKOUTMA_CODE1) {
			JSONObject jsonObject = (JSONObject)result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				if (state.equals("1")) {
					Toast.makeText(RegistActivity.this, "验证码已发送您手机上", Toast.LENGTH_LONG).show();
                }else {
                	Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}else if (result != null && requestCode==CHECKOUTMA_CODE2) {
			JSONObject jsonObject = (JSONObject)result;
			try {
				String state = jsonObject.getString("state");
				String msg = jsonObject.getString("msg");
				if (state.equals("1")) {

					// Copies id, telephone and loginName from custInfo; a missing field throws
					// JSONException, which skips saving and navigation.
					JSONObject object = jsonObject.optJSONObject("custInfo");
					CustomerInfo customerInfo = new CustomerInfo();
					try {
						customerInfo.setUserId(object.getString("id"));
						customerInfo.setTelephone(object.getString("telephone"));
						customerInfo.setLoginName(object.getString("loginName"));
						// Saved under "customerInfo", the key QuoteReplyActivity reads to get the
						// user id.
						MyApplication.PreferencesUtil.setObject("customerInfo", customerInfo);
						MyApplication.PreferencesUtil.setString(MySharedPreferencesUtil.LOGIN_TYPE, LoginActivity.LOGIN_TYPE_PHONE);

						Intent intent = new Intent(RegistActivity.this, RegistSettingActivity.class);
						startActivity(intent);
					} catch (JSONException e) {

						e.printStackTrace();
					}
                }else {
                	Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the statement text in a full-width dialog that closes on an outside touch.
	 */
	public void showAddCouponDialog() {
		TextShowDialog textShowDialog = new TextShowDialog(this, R.style.add_coupon_dialog);
		Window win = textShowDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.FILL_HORIZONTAL;
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		textShowDialog.setCanceledOnTouchOutside(true);// 点击外部是否会取消
		textShowDialog.show();
	}
}
