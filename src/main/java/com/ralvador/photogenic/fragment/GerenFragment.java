/*
 * Personal-centre page: shows the signed-in customer's profile, read from the "customerInfo"
 * object in shared preferences, and opens the login or profile-settings screen, the coupon list,
 * orders, other settings screens and the phone dialer. On creation it asks the server for fresh
 * customer data under REQ_HTTP_CUST_INFO. A successful reply is merged into the stored
 * CustomerInfo and the page is redrawn. onResume also redraws from the stored copy each time the
 * fragment comes back on screen. A customer counts as signed in only when the stored object has a
 * non-empty user id.
 */
package com.ralvador.photogenic.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.CouponListActivity;
import com.ralvador.photogenic.activity.GeneralSettingActivity;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.activity.OrderActivity;
import com.ralvador.photogenic.activity.PaiSheTieShiActivity;
import com.ralvador.photogenic.activity.PersonSettingActivity;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class GerenFragment extends BaseFragment{

	private LinearLayout personCenter_ll;
	private TextView nickname_tv, birthday_tv, email_tv, 
				school_tv, pleaseLogin;
	private RoundImageView touxiang_iv;
	public static final int REQUEST_CODE = 1;
	private RelativeLayout jumpLogin_rv, personCenter_coupon, paishetieshi_rl_pc,
				generalsetting_rl_pc, personCenter_tel,  geren_myorder_btn;

	/**
	 * Task id sent with the customer-info request; onAfterHttpRequest compares against it to route
	 * the reply.
	 */
	static final Integer REQ_HTTP_CUST_INFO = 300;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_personcenter, container, false);

		personCenter_ll = (LinearLayout) view.findViewById(R.id.personCenter_ll);
		nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
		birthday_tv = (TextView) view.findViewById(R.id.birthday_tv);
		email_tv = (TextView) view.findViewById(R.id.email_tv);
		school_tv = (TextView) view.findViewById(R.id.school_tv);
		pleaseLogin = (TextView) view.findViewById(R.id.pleaseLogin_tv);
		//头像
		touxiang_iv = (RoundImageView) view.findViewById(R.id.touxiang_iv_personcenter);
		//跳转登录或者设置
		jumpLogin_rv = (RelativeLayout) view.findViewById(R.id.jumpLogin_rv);
		//优惠劵
		personCenter_coupon = (RelativeLayout) view.findViewById(R.id.personCenter_coupon);
		//拍摄提示
	 	paishetieshi_rl_pc = (RelativeLayout) view.findViewById(R.id.paishetieshi_rl_pc);
		//通用设置
		generalsetting_rl_pc = (RelativeLayout) view.findViewById(R.id.generalsetting_rl_pc);
		//联系客服
		personCenter_tel = (RelativeLayout) view.findViewById(R.id.personCenter_tel);
		//我的订单
	    geren_myorder_btn = (RelativeLayout) view.findViewById(R.id.geren_myorder_btn);

		jumpLogin_rv.setOnClickListener(this);
		personCenter_coupon.setOnClickListener(this);
		paishetieshi_rl_pc.setOnClickListener(this);
		generalsetting_rl_pc.setOnClickListener(this);
		personCenter_tel.setOnClickListener(this);
		geren_myorder_btn.setOnClickListener(this);

        //加载后台数据
		getCustomerInfo();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.jumpLogin_rv:
				MySharedPreferencesUtil spUtil = new MySharedPreferencesUtil(getActivity());
				CustomerInfo customerInfo = spUtil.getObject("customerInfo", CustomerInfo.class);
				// Same signed-in test as refreshPageInfo: a stored object with a non-empty userId
				// opens PersonSettingActivity, and anything else opens LoginActivity with target
				// 3.
				if (customerInfo != null && customerInfo.getUserId() != null && !customerInfo.getUserId().equals("")) {
					Intent intent4 = new Intent(getActivity(), PersonSettingActivity.class);
					startActivity(intent4);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("target", 3);
					startActivity(intent);
				}
				break;
			case R.id.personCenter_coupon:
				Intent intent6 = new Intent(getActivity(), CouponListActivity.class);
				intent6.putExtra("activityType", 2);
				startActivity(intent6);
				break;
			case R.id.geren_myorder_btn:
				Intent intent8 = new Intent(getActivity(), OrderActivity.class);
				startActivity(intent8);
				break;
			case R.id.paishetieshi_rl_pc:
				Intent intent3 = new Intent(getActivity(), PaiSheTieShiActivity.class);
				startActivity(intent3);
				break;
			case R.id.generalsetting_rl_pc:
				Intent intent5 = new Intent(getActivity(), GeneralSettingActivity.class);
				startActivity(intent5);
				break;
			case R.id.personCenter_tel:
				// ACTION_DIAL opens the dialer with the number, so no CALL_PHONE permission is needed.
				Intent intent7 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:01234567890"));
				startActivity(intent7);
				break;
		}
	}

	/**
	 * 刷新人员信息
	 */
	public void refreshPageInfo() {
		// 初始化个人信息
		MySharedPreferencesUtil spUtil = new MySharedPreferencesUtil(getActivity());
		CustomerInfo customerInfo = spUtil.getObject("customerInfo", CustomerInfo.class);
		if (customerInfo != null && customerInfo.getUserId() != null && !customerInfo.getUserId().equals("")) {
			pleaseLogin.setVisibility(View.GONE);
			personCenter_ll.setVisibility(View.VISIBLE);

			// A missing or empty nickname shows a fixed prompt in its place.
			if (customerInfo.getNickName() != null && !customerInfo.getNickName().equalsIgnoreCase("")) {
				nickname_tv.setText(customerInfo.getNickName());
			} else {
				nickname_tv.setText("设置昵称");
			}

			birthday_tv.setText(customerInfo.getBirthday());
			email_tv.setText(customerInfo.getEmail());
			school_tv.setText(customerInfo.getSchool());

			// The stored avatar path is passed through OSSURL.transferURL with a fixed suffix,
			// then loaded through BaseFragment's shared HttpUtil.
			String url = OSSURL.transferURL(customerInfo.getImageUrl(), "@100w_100h_1e_1c_90q.jpg");
			setHttpImage(touxiang_iv, url);
		} else {
			// Not signed in: the login prompt is shown and the profile block is hidden.
			pleaseLogin.setVisibility(View.VISIBLE);
			personCenter_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Redrawn on each resume, so changes saved to the stored customerInfo while another screen
        // was open appear on return.
        refreshPageInfo();
	}

	@Override
	public void onAfterHttpRequest(int taskId, Object result) {
		super.onAfterHttpRequest(taskId, result);
		if (taskId == REQ_HTTP_CUST_INFO) {
			// A null result leaves the page as it is, with no message.
			if (result == null) {
				return;
			}
			JSONObject json = (JSONObject) result;
			String state = json.optString("state");
			String msg = json.optString("msg");
			// state "1" is success; any other value shows the server's msg as a toast.
			if (state.equals("1")) {
				JSONObject custObj = json.optJSONObject("custInfo");
				MySharedPreferencesUtil util = new MySharedPreferencesUtil(getActivity());
				// Fields are merged into the stored object rather than replacing it, so values the
				// reply lacks, such as userId, are kept; telephone and sex are saved but not
				// displayed here.
				CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
				customerInfo.setBirthday(custObj.optString("birthday"));
				customerInfo.setEmail(custObj.optString("email"));
				customerInfo.setImageUrl(custObj.optString("imageUrl"));
				customerInfo.setNickName(custObj.optString("nickName"));
				customerInfo.setTelephone(custObj.optString("telephone"));
				customerInfo.setSex(custObj.optString("sex"));
				util.setObject("customerInfo", customerInfo);
				// Redraws from the preferences just written.
				refreshPageInfo();
			} else {
				toast(msg);
			}
		}
	}


	/**
	 * 获取用户信息
	 */
	public void getCustomerInfo() {
		String changetouxiang_url = getResources().getString(R.string.base_url)+"cust/custInfo";
		MySharedPreferencesUtil util = new MySharedPreferencesUtil(getActivity());
		CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
		// With no stored customer no request is sent, and the page stays as refreshPageInfo left
		// it.
		if (customerInfo != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("userId", customerInfo.getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sent as a GET through BaseFragment, with the JSON carried in the "param" query
			// value.
			getHttpJSON01(changetouxiang_url, REQ_HTTP_CUST_INFO, json);
		}
	}
}
