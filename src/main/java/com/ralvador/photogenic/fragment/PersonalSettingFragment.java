/*
 * Builds the personal settings screen: onCreateView inflates the layout, sends clicks from five
 * rows to onClick, and starts a request for the customer's info. That request goes through
 * getHttpJSON01 tagged with REQ_HTTP_CUST_INFO. The reply arrives in onAfterHttpRequest, which
 * merges the server's fields into the CustomerInfo kept in preferences under "customerInfo".
 * onClick opens other screens or the dialer, or starts a background thread that measures the cache
 * directory and clears Glide's disk cache. getFolderSize and deleteDir are static recursive file
 * helpers.
 */
package com.ralvador.photogenic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.AboutUsActivity;
import com.ralvador.photogenic.activity.MobileBindingActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.TouSuActivity;
import com.ralvador.photogenic.info.CustomerInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingFragment extends BaseSupportFragment {

    /**
     * Tag passed with the customer-info request and checked in onAfterHttpRequest, so only the
     * reply to that request is handled here.
     */
    private static final int REQ_HTTP_CUST_INFO = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_setting, container, false);

        view.findViewById(R.id.personal_setting_mobile_verify).setOnClickListener(this);
        view.findViewById(R.id.personal_setting_helpphone).setOnClickListener(this);
        view.findViewById(R.id.personal_setting_advic_callback).setOnClickListener(this);
        view.findViewById(R.id.personal_setting_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.personal_setting_about).setOnClickListener(this);

        // The fetch runs each time the view is created. Nothing is sent when no customer is stored
        // in preferences.
        getCustomerInfo();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_setting_mobile_verify:
                // 手机号绑定
                startActivity(new Intent(getActivity(), MobileBindingActivity.class));
                break;
            case R.id.personal_setting_helpphone:
                // 问题反馈热线电话
                Intent mobie = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000000"));
                startActivity(mobie);
                break;
            case R.id.personal_setting_advic_callback:
                // 意见反馈
                startActivity(new Intent(getActivity(), TouSuActivity.class));
                break;
            case R.id.personal_setting_clear_cache:
                // 清除缓存
                deleteCache(getActivity());
                break;
            case R.id.personal_setting_about:
                // 关于我们
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAfterHttpRequest(int requestFlag, Object result) {
        // Replies with other flags are ignored, and a null result is dropped without any message
        // to the user.
        if (requestFlag == REQ_HTTP_CUST_INFO) {
            if (result != null) {
                JSONObject resultObj = (JSONObject) result;
                String state = resultObj.optString("state");
                String msg = resultObj.optString("msg");

                // Only the state "1" counts as success; any other state shows the server's msg.
                // optString returns "" for a missing key, so equals here does not throw on a
                // missing state.
                if (state.equals("1")) {
                    JSONObject custObj = resultObj.optJSONObject("custInfo");

                    // Only an already stored CustomerInfo is updated, so the reply is discarded
                    // when none is stored. Fields not set below, such as userId, keep their stored
                    // values.
                    CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
                    if (customerInfo != null) {
                        customerInfo.setBirthday(custObj.optString("birthday"));
                        customerInfo.setEmail(custObj.optString("email"));
                        customerInfo.setImageUrl(custObj.optString("imageUrl"));
                        customerInfo.setNickName(custObj.optString("nickName"));
                        customerInfo.setTelephone(custObj.optString("telephone"));
                        customerInfo.setSex(custObj.optString("sex"));
                        // Writes the merged object back, so later reads of "customerInfo" see the
                        // new values.
                        MyApplication.PreferencesUtil.setObject("customerInfo", customerInfo);
                    }
                } else {
                    toast(msg);
                }
            }
        }
    }

    public void getCustomerInfo() {
        // The base_url resource and "cust/custInfo" are joined with no separator, so any slash
        // between them has to come from the resource value.
        String avarta_url = getResources().getString(R.string.base_url) + "cust/custInfo";
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null) {
            JSONObject requestData = new JSONObject();
            try {
                // On a JSONException the stack trace is printed and the request is still sent,
                // without userId.
                requestData.put("userId", customerInfo.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHttpJSON01(avarta_url, REQ_HTTP_CUST_INFO, requestData);
        }
    }

    public void deleteCache(final Activity activity) {
        // The work runs on its own thread. Looper.prepare lets this thread show a Toast.
        // Looper.loop then processes the toast's messages and returns only once the looper is
        // quit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The size is taken before clearing and cut to whole MB by integer division.
                    // For example, 5,767,168 bytes gives 5632 KB and then 5 MB, and anything under
                    // 1 MB is reported as 0.
                    long cacheSize = getFolderSize(activity.getCacheDir()) / 1024 / 1024;
                    Glide.get(activity).clearDiskCache();
                    Toast.makeText(activity.getApplication(), "已释放" + cacheSize + "MB", Toast.LENGTH_SHORT).show();
                    Log.d("GlideDiskCacheCleared", cacheSize + "MB");
                } catch (Exception e) {
                    // Any exception, whether from measuring or from clearing, shows this message,
                    // which points the user to the system's per-app cache clearing.
                    Toast.makeText(activity.getApplication(), "清除失败，如有需要请转到 系统设置->应用管理->应用详情->清除缓存", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();
    }

    // 递归的方式 计算文件的大小
    public static long getFolderSize(File f) {
        long size = 0;
        // A directory returns the recursive sum of its children and a file returns its length. For
        // example, a directory holding a 3-byte file and a subdirectory with a 5-byte file gives
        // 8.
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Deletes children depth-first and returns false at the first child that fails, leaving the
     * rest in place. The directory itself is deleted last. A plain file goes straight to delete().
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        assert dir != null;
        return dir.delete();
    }
}
