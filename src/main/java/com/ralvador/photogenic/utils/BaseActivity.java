/*
 * Base activity built on HttpActivity that turns parameter maps or JSON into GET query strings and
 * sends them through the inherited HttpRequest. It reports each resume and pause to MobclickAgent.
 * It also lays an ImagePresentFragment over the current content and removes it again. A back press
 * first tries to close that fragment and finishes the activity only when no fragment was visible.
 * When the whole app leaves the foreground, onStop clears the shared HttpUtil.load flag and
 * isActive.
 */
package com.ralvador.photogenic.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.image.ImagePresentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * application的activity基类
 */
public abstract class BaseActivity extends HttpActivity implements ImagePresentation, View.OnClickListener {

    /**
     * Set by openGalleryPresentation; closeGalleryPresentation reads it to decide whether a back
     * press is consumed by the gallery.
     */
    public ImagePresentFragment imagePresentFragment;//图片展示fragment（thumbnail）

    /*
    * 拼接Http请求参数并发起get请求
    * */
    public void doGetHttpRequest(String url, HashMap<String, String> param, int requestCode) {
        // Joins entries as key=value separated by "&", in HashMap iteration order, with no
        // encoding here, so callers must encode values themselves; {a=1, b=2} gives "a=1&b=2"
        // (order may vary), and an empty map leaves just url + "?".
        StringBuilder sb = new StringBuilder();
        // Counts entries written so far, so "&" goes only before the second and later pairs.
        int i = 0;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (i > 0)
                sb.append("&");
            i++;
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        // The inherited get flag is true, which selects a GET; the body argument is empty.
        HttpRequest(get, url + "?" + sb.toString(), "", requestCode);
    }

    /*
    * 将JSON编码后作为param参数发起get请求
    * */
    public void getHttpJSON01(String url, int requestCode, JSONObject JSON) {
        HashMap<String, String> param = new HashMap<>();
        try {
            Log.d("getHTTPJSON01", JSON.toString());
            // URL-encodes the whole JSON text as UTF-8 so it can travel as the single query value
            // named param.
            param.put("param", URLEncoder.encode(JSON + "", "utf-8"));
            doGetHttpRequest(url, param, requestCode);
        } catch (UnsupportedEncodingException e) {
            // On this exception the request is never sent; the error is only logged.
            e.printStackTrace();
        }
    }

    public void getHttpJSON01(String url, int requestCode, String JSON) {
        HashMap<String, String> param = new HashMap<>();
        try {
            // String concatenation turns a null JSON argument into the text "null" before
            // encoding.
            param.put("param", URLEncoder.encode(JSON + "", "utf-8"));
            doGetHttpRequest(url, param, requestCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getHttpJSONWeibo(String url, StringBuilder sb, int requestCode) {
        // The builder's contents are appended unencoded, so the caller must supply a ready query
        // string.
        HttpRequest(get, url + "?" + sb.toString(), "", requestCode);
    }

    /**
     * Empty so subclasses can override click handling only where they need it.
     */
    @Override
    public void onClick(View view) {

    }

    public View getView(int resID) {
        return findViewById(resID);
    }

    /**
     * Starts false and is cleared in onStop when the app goes to the background; nothing here sets
     * it true.
     */
    public boolean isActive;//默认后台

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when moving between this app's own activities, so the flags are cleared
        // only if no process of this package is still in the foreground.
        if (!isAppOnForeground()) {
            HttpUtil.load = false;
            isActive = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //判断app是否处于前台
    public boolean isAppOnForeground() {
        // Looks for a running process named after this package with IMPORTANCE_FOREGROUND; a null
        // process list counts as background.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void openGalleryPresentation(ImagePresentFragment imagePresentFragment) {
        if (imagePresentFragment != null) {
            this.imagePresentFragment = imagePresentFragment;
            // Each call inflates a full-screen container on top of the existing content and puts
            // the fragment into R.id.container; adding it to the back stack lets popBackStack
            // remove it later.
            View container = View.inflate(this, R.layout.container_fragment, null);
            addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, imagePresentFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public boolean closeGalleryPresentation() {
        if (imagePresentFragment != null && imagePresentFragment.isVisible()) {
            // The back stack is popped only after the exit animation finishes, while true is
            // returned at once so the caller treats the back press as handled.
            imagePresentFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces HttpActivity's double-press exit and dialog closing: super is not called, so a
        // back press without a visible gallery finishes directly.
        if (!closeGalleryPresentation()) {
            finish();
        }
    }
}
