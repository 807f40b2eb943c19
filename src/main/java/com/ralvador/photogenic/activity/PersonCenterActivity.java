/*
 * Personal center screen whose content depends on whether a customer with a non-empty userId is
 * cached in shared preferences under customerInfo. initViews finds the views and asks the server
 * for the customer's details. The reply overwrites several fields of the cached CustomerInfo,
 * stores it back and redraws the page. onResume redraws from the cache each time the screen
 * returns. onClick routes to settings, login, coupons, tips, general settings or the dialer.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity {


    @Override
    public int setContentViewId() {
        return R.layout.activity_personcenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.jumpLogin_rv:
                // A cached customer with a non-empty userId counts as logged in and goes to
                // personal settings; otherwise login opens with target 3.
                CustomerInfo customerInfo01 = new MySharedPreferencesUtil(PersonCenterActivity.this).getObject("customerInfo", CustomerInfo.class);
                if (customerInfo01 != null && customerInfo01.getUserId() != null && !customerInfo01.getUserId().equals("")) {
                    Intent intent4 = new Intent(this, PersonSettingActivity.class);
                    startActivity(intent4);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("target", 3);
                    startActivity(intent);
                }
                break;
            case R.id.personCenter_ll:
                // This row opens login without a target extra.
                Intent intent2 = new Intent(this, LoginActivity.class);
                startActivity(intent2);
                break;

            case R.id.personCenter_coupon:
                Intent intent6 = new Intent(this, CouponListActivity.class);
                intent6.putExtra("activityType", 2); //personcenter
                startActivity(intent6);
                break;

            case R.id.paishetieshi_rl_pc:
                Intent intent3 = new Intent(this, PaiSheTieShiActivity.class);
                startActivity(intent3);
                break;
            case R.id.generalsetting_rl_pc:
                Intent intent5 = new Intent(this, GeneralSettingActivity.class);
                startActivity(intent5);
                break;
            case R.id.personCenter_tel:
                // ACTION_DIAL opens the dialer with the number, so no CALL_PHONE permission is
                // needed.
                Intent intent7 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
                startActivity(intent7);
                break;

            default:
                break;

        }
    }

    private RoundImageView touxiang_iv;
    private LinearLayout personCenter_ll;

    private TextView pleaseLogin;

    private TextView nickname_tv;
    private TextView birthday_tv;
    private TextView email_tv;
    private TextView school_tv;

    public static final int REQUEST_CODE = 1;


    /**
     * Request code for the cust/custInfo call made by getCustomerInfo.
     */
    static final Integer REQ_HTTP_CUST_INFO = 0x012C;


    @Override
    public void initViews() {
        super.isExitActivity = true;
        personCenter_ll = (LinearLayout) findViewById(R.id.personCenter_ll);
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);
        birthday_tv = (TextView) findViewById(R.id.birthday_tv);
        email_tv = (TextView) findViewById(R.id.email_tv);
        school_tv = (TextView) findViewById(R.id.school_tv);
        pleaseLogin = (TextView) findViewById(R.id.pleaseLogin_tv);
        touxiang_iv = (RoundImageView) findViewById(R.id.touxiang_iv_personcenter);
        getCustomerInfo();
    }

    /**
     * refresh view
     */
    public void refreshPageInfo() {
        // Reads the cache on every call, so the page shows whatever was last saved under
        // customerInfo.
        MySharedPreferencesUtil util = new MySharedPreferencesUtil(PersonCenterActivity.this);
        CustomerInfo info = util.getObject("customerInfo", CustomerInfo.class);
        // Same logged-in rule as the jumpLogin_rv click: a non-null customer with a non-empty
        // userId shows the profile block and hides the login prompt.
        if (info != null && info.getUserId() != null && !info.getUserId().equals("")) {
            pleaseLogin.setVisibility(View.GONE);
            personCenter_ll.setVisibility(View.VISIBLE);

            // 显示基本信息
            if (info.getNickName() != null && !info.getNickName().equalsIgnoreCase(""))
                nickname_tv.setText(info.getNickName());
            else
                nickname_tv.setText("设置昵称");
            // Birthday, email and school are set as stored, even when they are null or empty.
            birthday_tv.setText(info.getBirthday());
            email_tv.setText(info.getEmail());
            school_tv.setText(info.getSchool());
            // The avatar URL comes from OSSURL.transferURL with a fixed suffix;
            // R.drawable.touxiang is passed for both drawable arguments of the loader.
            String url = OSSURL.transferURL(info.getImageUrl(), "@100w_100h_1e_1c_90q.jpg");
            displayImageByImageLoader(R.drawable.touxiang, R.drawable.touxiang, url, touxiang_iv);
        } else {
            pleaseLogin.setVisibility(View.VISIBLE);
            personCenter_ll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here shows the cached profile every time the screen returns, whether or not
        // the custInfo request has finished.
        refreshPageInfo();
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // The base class handler runs first for every response.
        super.onAfterHttpRequest(requestCode, result);
        // intValue() unboxes the constant, so the match with requestCode is by value.
        if (requestCode == REQ_HTTP_CUST_INFO.intValue()) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    // On success the server fields are merged into the cached object instead of
                    // replacing it, so userId and school keep their stored values; optString gives
                    // an empty string for any missing key.
                    JSONObject custObj = json.optJSONObject("custInfo");
                    MySharedPreferencesUtil util = new MySharedPreferencesUtil(PersonCenterActivity.this);
                    CustomerInfo info = util.getObject("customerInfo", CustomerInfo.class);
                    info.setBirthday(custObj.optString("birthday"));
                    info.setEmail(custObj.optString("email"));
                    info.setImageUrl(custObj.optString("imageUrl"));
                    info.setNickName(custObj.optString("nickName"));
                    info.setTelephone(custObj.optString("telephone"));
                    info.setSex(custObj.optString("sex"));
                    // The object has to be saved before refreshPageInfo, because that method reads
                    // from shared preferences, not from this local object.
                    util.setObject("customerInfo", info);
                    refreshPageInfo();
                } else
                    toast(msg);
            }
        }
    }

    /**
     * 获取用户信息
     */
    public void getCustomerInfo() {
        // Posts the cached userId to cust/custInfo.
        String changetouxiang_url = getResources().getString(
                R.string.base_url)
                + "cust/custInfo";
        MySharedPreferencesUtil util = new MySharedPreferencesUtil(
                PersonCenterActivity.this);
        CustomerInfo info = util.getObject("customerInfo",
                CustomerInfo.class);
        // With no cached customer no request is sent, and the page stays on the login prompt set
        // by refreshPageInfo.
        if (info != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("userId", info.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHttpJSON01(changetouxiang_url, REQ_HTTP_CUST_INFO, json);
        }
    }


}
