/*
 * Base for fragments that send GET requests through HttpUtil and receive results via its
 * httpRequestListener callback, which subclasses implement as onAfterHttpRequest. getHttpJSON01
 * URL-encodes a JSON payload into a single "param" query value. doGetHttpRequest joins the
 * parameters into a query string, and startRequest sends it. startRequest creates one HttpUtil per
 * fragment on first use and registers this fragment as its listener before each request.
 */
package com.ralvador.photogenic.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvador.photogenic.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseSupportFragment extends Fragment implements View.OnClickListener,HttpUtil.httpRequestListener {

    protected HttpUtil httpUtil;


    public void getHttpJSON01(String url, int requestCode, JSONObject json) {
        HashMap<String, String> params = new HashMap<>();
        try {
            Log.i("getHttpJSON01", json.toString());
            // The JSON text is encoded as UTF-8 so its braces and quotes survive in a query
            // string. For example, {"a":1} becomes %7B%22a%22%3A1%7D.
            params.put("param", URLEncoder.encode(json + "", "utf-8"));
            doGetHttpRequest(url, params, requestCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void getHttpJSON01(String url, int requestCode, String json) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("param", URLEncoder.encode(json + "", "utf-8"));
            doGetHttpRequest(url, params, requestCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    public void doGetHttpRequest(String url, HashMap<String, String> params, int requestCode) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            params = new HashMap<>();
        }
        int k = 0;
        // Keys and values are appended exactly as given, so callers must encode them themselves.
        // Pairs follow HashMap iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (k > 0) {
                sb.append("&");
            }
            k++;
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // With no parameters the URL still ends in "?".
        startRequest(true, url + "?" + sb.toString(), "", requestCode);
    }

    public void doGetHttpRequest(String url, int requestCode) {
        startRequest(true, url, "", requestCode);
    }

    public void startRequest(boolean get, String path, String params, int requestCode) {
        // Being offline only shows a toast; the request is still sent.
        if (!isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "当前网络不稳定", Toast.LENGTH_SHORT).show();
        }
        if (httpUtil == null) {
            httpUtil = new HttpUtil(getActivity());
        }
        // The listener is set before every request, so responses always come back to this
        // fragment.
        httpUtil.setOnHttpRequestListener(this);
        httpUtil.HttpRequest(get, path, params, requestCode);
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {

                // Returns false when there is no context or no active network.
                return mNetworkInfo.isAvailable();

            }

        }
        return false;
    }

    public void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
