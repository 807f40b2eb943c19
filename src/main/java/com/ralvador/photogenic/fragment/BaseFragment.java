/*
 * Base for the app's fragments: it sends GET requests through one HttpUtil and receives their
 * results in onAfterHttpRequest, which subclasses override. Requests flow getHttpJSON01 to
 * doGetHttpRequest to startRequest. The JSON is URL-encoded into a single "param" query value and
 * appended to the URL. It is then handed to HttpUtil with a task id that comes back in the
 * callback. The HttpUtil is created on first use by either startRequest or setHttpImage and reused
 * afterwards, and helpers for image loading, toasts and a connectivity check sit alongside.
 */
package com.ralvador.photogenic.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tdrjsdk.util.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, HttpUtil.httpRequestListener {

    /**
     * Shared by requests and image loads; startRequest re-registers this fragment as its listener
     * before each request.
     */
    protected HttpUtil httpUtil;

    @Override
    public void onClick(View v) {

    }

    /**
     * 简单的json和url
     * @param url_str
     * @param taskId
     * @param json_str
     */
    public void getHttpJSON01(String url_str, int taskId, JSONObject json_str) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String new_json_str;
            Log.i("getHttpJSON01", json_str.toString());
            // Concatenating with "" gives the JSON text, and encoding it as UTF-8 lets braces and
            // quotes travel as one query value, e.g. {"userId":"7"} becomes
            // %7B%22userId%22%3A%227%22%7D.
            new_json_str = "" + json_str;
            params.put("param", URLEncoder.encode(new_json_str, "utf-8"));
            doGetHttpRequest(url_str, params, taskId);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getHttpJSON01(String url_str, int taskId, String json_str) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String new_json_str;
            // A null json_str becomes the text "null" here instead of failing.
            new_json_str = "" + json_str;
            params.put("param", URLEncoder.encode(new_json_str, "utf-8"));
            doGetHttpRequest(url_str, params, taskId);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void doGetHttpRequest(String url, HashMap<String, String> params, int taskID){
        // Null params count as empty, which yields url + "?" with nothing after it.
        if(params == null) params = new HashMap<String,String>();
        int count = 0;
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The counter puts "&" only between pairs, so {a=1, b=2} becomes "a=1&b=2"; HashMap
            // order is not fixed. Values go in as given, so callers encode them first, as
            // getHttpJSON01 does.
            if (count > 0)
                data.append("&");
            count++;
            data.append(param.getKey() + "=" + param.getValue());
        }
        // The body is empty because every parameter already sits in the URL.
        startRequest(true, url+"?"+data.toString(), "", taskID);
    }

    /**
     * HttpUtil请求
     *             isGet:    是否为get请求
     *             url_str:  请求地址
     *             json_str: 请求参数
     */
    public void startRequest(boolean isGet, String url_str, String json_str, int taskID) {
        // The toast is only a warning; the request still goes ahead when offline.
        if (!isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "当前网络不稳定", Toast.LENGTH_SHORT).show();
        }
        if (httpUtil == null) {
            httpUtil = new HttpUtil(getActivity());
        }
        // Set before each call so every response lands in this fragment's onAfterHttpRequest.
        httpUtil.setOnHttpRequestListener(this);
        httpUtil.HttpRequest(isGet, url_str, json_str, taskID);
    }

    // 如果用户的网络当前不能够使用（飞行模式，没有数据连接等）返回false,否则返回true
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel rather than 4
     * for ARGB_8888) and downsampled by powers of two to save memory. loadingImg shows while the
     * image is fetched, and onFailImg shows on error.
     */
    public void displayImageByImageLoader(int loadingImg, int onFailImg, String imageUrl, ImageView mImageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImg) // resource or drawable
                .showImageOnFail(onFailImg) // resource or drawable
                .cacheInMemory(true)//内存缓存
                .cacheOnDisk(true)//硬盘缓存
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    /**
     * Empty by default; subclasses override it and compare taskId to tell responses apart.
     */
    @Override
    public void onAfterHttpRequest(int taskId, Object result) {

    }

    public void toast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the fragment's HttpUtil here when no request has made it yet, as startRequest does.
     */
    public void setHttpImage(final ImageView img, String path){
        if (httpUtil == null) {
            httpUtil = new HttpUtil(getActivity());
        }
        httpUtil.setHttpImage(img,path);
    }
}
