/*
 * Abstract activity layer on top of HttpActivity that turns parameter maps into GET query strings,
 * wraps JSON into a single URL-encoded "param" value, launches other activities with optional
 * extras, and tracks list scrolling for pull-to-refresh and load-more paging. onScroll records the
 * visible window, and onScrollStateChanged compares it with getCount() and the distance field to
 * toggle the header and footer views and advance page_flag. onStop clears the shared HttpUtil.load
 * flag once the app's process is no longer in the foreground.
 */
package com.example.tdrjsdk.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.example.tdrjsdk.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends HttpActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Cleared together with HttpUtil.load in onStop when the app leaves the foreground.
     */
    public boolean isActive = false;
    /**
     * Only read in this class: a positive value takes the pull-down branch of
     * onScrollStateChanged, and a negative value takes the load-more branch.
     */
    int distance = 0;


    /**
     * Joins the map entries as key=value pairs separated by '&' and sends a GET through
     * HttpRequest. Values are appended as given, so callers encode them first, as getHttpJSON01
     * does. Order follows HashMap iteration, so {a=1, b=2} may give "url?a=1&b=2" or
     * "url?b=2&a=1".
     */
    public void doGetHttpRequest(String url, HashMap<String, String> map, int requestId) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        Iterator iterator = map.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            if (i > 0) {
                sb.append("&");
            }
            i++;
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // With a null or empty map the URL still ends in a bare '?', for example "url?".
        HttpRequest(get, url + "?" + sb.toString(), "", requestId);
    }

    /**
     * Sends the JSON's string form, UTF-8 URL-encoded, as the single query parameter "param"
     * through doGetHttpRequest.
     */
    public void getHttpJSON01(String url, int requestId, JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Log.i("", "" + json.toString());
            map.put("param", URLEncoder.encode("" + json, "utf-8"));
            doGetHttpRequest(url, map, requestId);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same as the JSONObject overload, but without logging; the "" + json concatenation turns a
     * null string into the text "null".
     */
    public void getHttpJSON01(String url, int requestId, String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("param", URLEncoder.encode("" + json, "utf-8"));
            doGetHttpRequest(url, map, requestId);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts the given activity class from this one, attaching the bundle's extras only when a
     * bundle is passed.
     */
    public void goActivity(Class activity, Bundle data) {
        Intent intent = new Intent(this, activity);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    public void goActivityForResult(Class activity, Bundle data, int result) {
        Intent intent = new Intent(this, activity);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, result);
    }

    public void onClick(View v) {
    }

    public View getView(int id) {
        return findViewById(id);
    }

    @Override
    public void onAfterHttpRequest(int requestId, Object result) {

    }

    protected View listview_header_view, listview_footer_view;
    private int lastItem = 0;
    protected boolean hastNext = true;
    private int firstItem = 0;
    protected int page_flag = 1;

    /**
     * Item count compared against lastItem in onScrollStateChanged; with this default of 0, the
     * load-more branch fires only when lastItem is 0.
     */
    public int getCount() {
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // lastItem is the index one before the last visible row: firstVisibleItem 10 with 5
        // visible rows gives 13.
        lastItem = firstVisibleItem + visibleItemCount - 2;
        firstItem = firstVisibleItem;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A stop at the very top after a downward pull resets paging to page 1 and shows the
        // header, and shows the footer only while hastNext is true. Otherwise, a stop where
        // lastItem equals getCount() after an upward drag either hides the footer when there is no
        // next page or increments page_flag. Both the header and footer views must be assigned
        // before scrolling starts.
        if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE && distance > 0) {
            page_flag = 1;//当下拉线新数据时,不管原先是不是底部标签,都必须再回到上拉标签哪个页面
            listview_footer_view
                    .setVisibility(hastNext ? View.VISIBLE : View.GONE);
            listview_header_view.setVisibility(View.VISIBLE);
        } else {
            if (distance > 0) {
                listview_header_view.setVisibility(View.VISIBLE);
            }
            if (lastItem == getCount() && scrollState == SCROLL_STATE_IDLE && distance < 0) {
                if (!hastNext) {
                    listview_footer_view.setVisibility(View.GONE);
                } else {
                    page_flag++;
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, but clears the process-wide HttpUtil.load flag and this activity's
        // isActive only when the app's process is no longer foreground, not when another of its
        // own activities covers this one.
        if (!isAppOnForeground()) {
            HttpUtil.load = false;
            isActive = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Scans the running processes for one whose name equals this app's package name and whose
     * importance is IMPORTANCE_FOREGROUND; a null process list counts as not foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces HttpActivity's handling with a plain finish, so the double-press exit prompt and
     * the progress-dialog closing there are skipped unless a subclass overrides this again.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
