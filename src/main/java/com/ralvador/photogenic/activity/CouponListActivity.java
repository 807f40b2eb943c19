/*
 * Shows the signed-in user's coupons, fetched from the server and split into valid and used lists
 * that are shown in two swappable fragments. In selection mode it can also check a scanned coupon
 * code and return the coupon to the caller. initViews hides controls according to activityType and
 * starts the list request. onAfterHttpRequest routes each response by request code, either to
 * initFragmentWithHttpQuery or to the coupon-check result. Scan results come back through
 * onActivityResult into checkCoupon. switchFragment relies on fragmentManager, which initViews
 * sets before the first request goes out.
 */
package com.ralvador.photogenic.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.CouponListAdapter;
import com.ralvador.photogenic.dialog.AddCouponDialog;
import com.ralvador.photogenic.dialog.InputCouponDialog;
import com.ralvador.photogenic.fragment.CouponListFragment;
import com.ralvador.photogenic.info.CouponInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.yo.libs.app.DimensCodeTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity {
	AddCouponDialog dialog;
	InputCouponDialog inputCouponDialog;
	CouponListFragment validFragment;// 有效fragment
	CouponListFragment invalidFragment;//无效fragment
	FragmentManager fragmentManager;
	LinearLayout addCouponLyt;// 添加优惠券的按钮

	/**
	 * Request codes that let onAfterHttpRequest tell the two server calls apart; they are unboxed
	 * when compared with the int requestCode.
	 */
	private static final Integer HTTP_REQ_COUPONLIST = 100;
	private static final Integer HTTP_REQ_CHECKCOUPON = 200;

	@Override
	public void onClick(View v) {
		// validFragment and invalidFragment are only assigned once the list response reaches
		// initFragmentWithHttpQuery; each tab button restyles the toggle and then swaps the shown
		// fragment.
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.add_coupon:// 添加优惠券
			showAddCouponDialog();
			break;
		case R.id.btn_valid:// 未使用（有效状态）
			switchButton(1);
			switchFragment(validFragment);
			break;
		case R.id.btn_invalid:// 已使用（无效状态）
			switchButton(2);
			switchFragment(invalidFragment);
			break;

		default:
			break;
		}
	}

	private final int INTENT_GO_CAPTURE = 0x1002;
	LinearLayout btnLyt;//切换按钮的layout
	Button validBtn;
	Button invalidBtn;

	/**
	 * Buckets filled by initFragmentWithHttpQuery; they are cleared on every fill, so a repeated
	 * list request does not duplicate entries.
	 */
	ArrayList<CouponInfo> validConponList = new ArrayList<>();
	ArrayList<CouponInfo> invalidConponList = new ArrayList<>();

	@Override
	public int setContentViewId() {
		return R.layout.activity_coupon_list;
	}



	/**
	 * Mode 1 hides the tab buttons; any other value hides the add-coupon button instead.
	 */
	Integer activityType = 1;//1.个人中心的优惠券样式  2.进行选择优惠券样式
	
	

	@Override
	public void initViews() {
		btnLyt = (LinearLayout) findViewById(R.id.btn_layout);
		validBtn = (Button) findViewById(R.id.btn_valid);
		invalidBtn = (Button) findViewById(R.id.btn_invalid);
		addCouponLyt = (LinearLayout) findViewById(R.id.add_coupon);//获得 加入优惠券
		
		// Read from the intent extra "activityType", with the current value 1 passed as the
		// fallback argument.
		activityType = getData("activityType",activityType);// 从肖像的优惠券 或者 个人中心的优惠券
		
		/** 从肖像的优惠券 或者 个人中心的优惠券*/
		if (activityType == 1) {// 个人中心的优惠券
			btnLyt.setVisibility(View.GONE);
		} else {// 从肖像的优惠券
			addCouponLyt.setVisibility(View.GONE);
		}

		// Must be set before getCouponListInfo, because the response path ends in switchFragment,
		// which uses fragmentManager.
		fragmentManager = getFragmentManager();
		getCouponListInfo();
	}

	/***
	 * 切换按钮
	 * @param clickType
	 */
	public void switchButton(Integer clickType) {
		// 1 highlights the left (valid) button with white text and the checked drawable; any other
		// value highlights the right button.
		if (clickType == 1) {
			validBtn.setTextColor(getResources().getColor(R.color.color_white));
			validBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.coupon_left_checked));
			invalidBtn.setTextColor(getResources().getColor(
					R.color.color_black));
			invalidBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.coupon_right));
		} else {
			validBtn.setTextColor(getResources().getColor(R.color.color_black));
			validBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.coupon_left));
			invalidBtn.setTextColor(getResources()
					.getColor(R.color.color_white));
			invalidBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.coupon_right_checked));
		}
	}

	/***
	 * 获取优惠券列表信息
	 */
	public void getCouponListInfo() {
		String Url = getResources().getString(R.string.base_url)
				+ "conpon/couponList";
		JSONObject json = new JSONObject();
		MySharedPreferencesUtil util = new MySharedPreferencesUtil(this);
		// The login name comes from the CustomerInfo object stored in shared preferences under
		// "customerInfo"; the request body is {"loginName": ...}.
		CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
		try {
			json.put("loginName", customerInfo.getLoginName());
			getHttpJSON01(Url, HTTP_REQ_COUPONLIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/***
	 *  从请求的结果JSON中解析出CouponInfo对象集合，解成有效、无效的优惠券分类
	 * @param couponArray
	 */
	public void initFragmentWithHttpQuery(JSONArray couponArray) {
		validConponList.clear();
		invalidConponList.clear();
		
		// Each element is parsed with Gson. State "1" (any case) goes to the valid list, any other
		// non-empty state goes to the used list, and a null or empty state is dropped. A
		// non-object element stops the loop, so later entries are ignored. Example: states "1",
		// "2", "" give one valid coupon and one used coupon, and the third is dropped.
		for (int i = 0; i < couponArray.length(); i++) {
			JSONObject obj = couponArray.optJSONObject(i);
			if (obj != null) {
				CouponInfo couponInfo = new Gson().fromJson(obj.toString(), CouponInfo.class);
				if (couponInfo != null && couponInfo.getState() != null && !couponInfo.getState().equalsIgnoreCase("")) {
					if (couponInfo.getState().equalsIgnoreCase("1")) {
						validConponList.add(couponInfo);
					} else {
						invalidConponList.add(couponInfo);
					}
				}
			} else {
				break;
			}
		}
		
		// Both fragments are rebuilt on every response and the valid one is shown first; the
		// toggle buttons are not restyled here.
		validFragment = CouponListFragment.newInstance(this, validConponList,CouponListAdapter.VALID,activityType);
		invalidFragment = CouponListFragment.newInstance(this, invalidConponList,CouponListAdapter.INVALID,activityType);
		switchFragment(validFragment);
	}

	/***
	 * 用fragmentManager管理替换fragment
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace removes whatever fragment currently sits in the coupon_list_fragment container.
		fragmentTransaction.replace(R.id.coupon_list_fragment, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode == HTTP_REQ_COUPONLIST) {
			if (result != null) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				// Only state "1" builds the fragments; any other state leaves the screen unchanged
				// without a message.
				if (state.equals("1")) {
					JSONArray couponArray = json.optJSONArray("couponList");
					initFragmentWithHttpQuery(couponArray);
				}
			}
		} else if (requestCode == HTTP_REQ_CHECKCOUPON) {
			if (result != null) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				// On success with a coupon object, the parsed CouponInfo goes back to the caller
				// as extra "couponInfo" with result code 101, and the activity closes. Every other
				// path toasts the server's msg if it is non-empty, otherwise the default
				// invalid-coupon text.
				if (state.equals("1")) {
					JSONObject coupon = json.optJSONObject("coupon");
					if (coupon != null) {
						CouponInfo couponInfo = new Gson().fromJson(
								coupon.toString(), CouponInfo.class);
						Intent intent = new Intent();
						intent.putExtra("couponInfo", couponInfo);
						setResult(101, intent);
						finish();
					} else {
						if (msg != null && !msg.equalsIgnoreCase("")) {
							toast(msg);
						} else {
							toast("优惠券无效");
						}
					}
				} else {
					if (msg != null && !msg.equalsIgnoreCase("")) {
						toast(msg);
					} else {
						toast("优惠券无效");
					}
				}
			} else {
				toast("优惠券无效");
			}
		}
	}

	/**
	 * Centered dialog that ignores outside touches, with a plain EditText set as its view.
	 */
	public void showInputCouponDialog() {
		inputCouponDialog = new InputCouponDialog(CouponListActivity.this);
		Window win = inputCouponDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		inputCouponDialog.setCanceledOnTouchOutside(false);
		EditText editText = new EditText(CouponListActivity.this);
		
		
		
		inputCouponDialog.setView(editText);
		inputCouponDialog.show();
	}

	public void showAddCouponDialog() {
		// Dialog anchored to the top of the window, offset by x=240 and y=80, and dismissed by an
		// outside touch.
		dialog = new AddCouponDialog(this,R.style.add_coupon_dialog);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		params.x = 240;
		params.y = 80;
		win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void goScanner() {
		// Launches the code scanner; its result returns through onActivityResult.
		DimensCodeTools.startScan(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled as a scan result. The decoded text is trimmed and checked
		// via checkCoupon, and a null result shows the invalid-coupon toast.
		if (requestCode == 0) {
			String scanResult = DimensCodeTools.scanForResult(requestCode,
					resultCode, data);
			if (scanResult != null) {
				checkCoupon(scanResult.trim());
			} else {
				toast("优惠券无效");
			}
		}
	}

	public void checkCoupon(String couponCode) {
		String Url = getResources().getString(R.string.base_url)
				+ "conpon/couponValidator";
		JSONObject json = new JSONObject();
		try {
			// Posts {"couponCode": code}; the reply is handled under HTTP_REQ_CHECKCOUPON.
			json.put("couponCode", couponCode);
			getHttpJSON01(Url, HTTP_REQ_CHECKCOUPON, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
