/*
 * Sends HTTP GET or POST requests on a new thread through HttpResponseValue. The response is
 * parsed as a JSONObject, then as a JSONArray, else null, and posted to a Handler with the request
 * code as msg.what. The handler closes the loading dialog and passes the result to the registered
 * httpRequestListener. initProgress must create the dialog before showProgress is called.
 */
package com.ralvador.photogenic.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvador.photogenic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：HTTP请求链接的工具方法。
 */


public class HttpUtil {

    Context mContext;
    /**
     * Charset and timeout are passed to HttpResponseValue on every request.
     */
    String defCharset = "GBK";
    public int timeout = 10000;

    public HttpUtil(Context context) {
        this.mContext = context;
        dismissDialog = false;
        init();
    }

    static HttpUtil httpUtil;

    /**
     * Created on the first call with the application context; later calls ignore their context
     * argument and return the same instance.
     */
    public static HttpUtil getInstance(Context context) {
        if (httpUtil == null) {
            httpUtil = new HttpUtil(context.getApplicationContext());
        }
        return httpUtil;
    }

    public void init() {
        httpResponse = new HttpResponseValue(mContext);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProgress();
            onAfterHttpRequest(msg.what, msg.obj);
        }
    };
    HttpResponseValue httpResponse;
    JSONObject json;

    //HTTP请求链接方法
    public void HttpRequest(final boolean get, final String path, final String params, final int requestCode) {
        Log.v("response", path);
        Thread thread = new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                String response;
                // A GET ignores params; a POST sends them with the path.
                if (get)
                    response = httpResponse.getHttp(path, defCharset, timeout);
                else
                    response = httpResponse.postHttp(path, params, defCharset, timeout);

                try {
                    Log.d("response", response + "");
                    // what is set before parsing, so a failed parse still reaches the listener
                    // with the right request code.
                    msg.what = requestCode;
                    // Text such as "[1,2]" fails as an object but parses as a JSONArray; text that
                    // is neither leaves msg.obj null.
                    json = new JSONObject(response);
                    msg.obj = json;
                } catch (JSONException e) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        msg.obj = jsonArray;
                    } catch (JSONException e1) {
                        msg.obj = null;
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    public Dialog dialog;

    public void initProgress() {
        // Builds the dialog once; later calls reuse it.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.loading_progress_dialog);
            dialog.setContentView(R.layout.loading_progress_dialog);
            dialog.setCanceledOnTouchOutside(true);
        }

    }

    public boolean dismissDialog = false;

    public void showProgress() {
        // Expects initProgress to have created the dialog; a show failure is only logged.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeProgress() {
        // Does nothing when no dialog exists or it is already hidden.
        if (dialog != null)
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

    /**
     * Static flag cleared by BaseActivity.onStop when the app is sent to the background.
     */
    public static boolean load = false;


    httpRequestListener RequestListener;

    //外部调用方法。
    public void setOnHttpRequestListener(httpRequestListener listener) {
        this.RequestListener = listener;
    }

    //执行后需进行回调函数
    public void onAfterHttpRequest(int requestCode, Object obj) {
        // With no listener registered, the result is dropped.
        if (RequestListener != null) {
            RequestListener.onAfterHttpRequest(requestCode, obj);
        }
    }


    //回调监听
    public interface httpRequestListener {
        void onAfterHttpRequest(int requestCode, Object obj);
    }

    public interface onLoadImageListener {
        void onGetImage(Bitmap bitmap);
    }
}
