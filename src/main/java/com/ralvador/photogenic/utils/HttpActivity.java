/*
 * Base FragmentActivity that sets the layout from setContentViewId, warns by toast when no network
 * is available, creates an HttpUtil that reports back to this activity, and then calls initViews.
 * Subclasses send requests through HttpRequest and receive results in onAfterHttpRequest. Back
 * presses can require a second press within 2500 ms to exit when isExitActivity is set.
 */
package com.ralvador.photogenic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 作用：http请求功能的activity的基类。
 */


public abstract class HttpActivity extends FragmentActivity implements HttpUtil.httpRequestListener {

    /**
     * Created in onCreate before initViews, so subclasses can already use it there.
     */
    public HttpUtil httpUtil;
    //双击退出事件
    public boolean isExitActivity = false;
    public boolean isExitValid = true;
    //判断是否是get或者post请求
    boolean get = true;
    boolean post = false;

    /**
     * Static, so it is shared by all activities and stays true once any subclass returns a
     * non-null ID.
     */
    public static boolean hasSetAppId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A return of 0 skips setContentView, leaving the layout to the subclass.
        if (setContentViewId() != 0)
            setContentView(setContentViewId());
        if (!isNetworkConnected(this))
            toast("您的网络现在无法链接！");
        httpUtil = new HttpUtil(this);
        httpUtil.setOnHttpRequestListener(this);
        initViews();
        if (!hasSetAppId && setAppID() != null) {
            hasSetAppId = true;
        }
    }

    //设置应用唯一id
    public String setAppID() {
        return null;
    }

    //设置加载View的资源id
    public abstract int setContentViewId();

    //初始化控件
    public abstract void initViews();

    //HTTP请求的get和post方法
    public void HttpRequest(boolean get, String path, String params, int requestCode) {
        httpUtil.HttpRequest(get, path, params, requestCode);
    }

    //显示浮动窗口
    public void toast(String str, long times) {
        // Only times == 1 gives a long toast; the one-argument overload below is always long.
        Toast.makeText(this, str, times == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    //数据传递
    public <T> T getData(String key, T obj) {
        return getData(getIntent().getExtras(), key, obj);
    }


    @SuppressWarnings("unchecked")
    public <T> T getData(Bundle extras, String key, T obj) {
        // Returns the default obj when extras are null or the key is missing; getData("id", 0)
        // with an extra "id" of 5 gives 5. The cast is unchecked, so a wrong type fails at the
        // caller's assignment.
        if (extras != null) {
            Object value = extras.get(key);
            if (value != null)
                obj = (T) value;
        }
        return obj;
    }


    //    双击退出应用方法
    @Override
    public void onBackPressed() {
        // With double-press exit on, the first press clears isExitValid, shows a toast and
        // schedules the reset; a second press before the reset finishes the activity.
        if (isExitActivity) {
            if (isExitValid) {
                isExitValid = false;
                toast("再次点击退出应用程序！", 0);
                onBack();
            } else
                finish();
        } else {
            // The normal path closes a showing loading dialog before the default back behaviour.
            if (httpUtil.dialog != null) {
                if (httpUtil.dialog.isShowing())
                    httpUtil.closeProgress();
            }
            super.onBackPressed();
        }
    }

    //退出应用handler
    Handler handler = new Handler();
    /**
     * Length in milliseconds of the window in which a second back press exits.
     */
    int delayMeillis = 2500;

    public void onBack() {
        handler.postDelayed(runnable, delayMeillis);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isExitValid = true;
        }
    };

    //检测网络链接
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network yields false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
