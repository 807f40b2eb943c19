/*
 * Base activity that connects each screen to an HttpUtil for requests, images and a progress
 * dialog, and to a ShareUtil; both are created in onCreate before the subclass's initViews runs.
 * It also turns URLs into explicit or implicit intents through BrowserInfo, reads typed intent
 * extras with fallbacks, and offers a press-back-twice-to-exit flow timed by a Handler.
 */
package com.example.tdrjsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tdrjsdk.info.BrowserInfo;
import com.example.tdrjsdk.share.ShareUtil;
import com.example.tdrjsdk.util.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class HttpActivity extends Activity implements HttpUtil.httpRequestListener {

    /**
     * Static, so the share app id is handed to ShareUtil at most once per process, by the first
     * activity whose setAppID() returns non-null.
     */
    public static boolean hasSetAppId = false;
    public ShareUtil shareUtil;
    public HttpUtil httpUtil;
    /**
     * Named values for HttpRequest's first argument; doGetHttpRequest passes get.
     */
    boolean get = true;
    boolean post = false;
    public boolean isExitActivity = false;
    /**
     * While true, the next back press on an exit screen only shows the prompt. The runnable sets
     * it back to true delayMeillis (2500 ms) after that press, which closes the window for a
     * second press to finish.
     */
    public boolean isExitValid = true;
    Handler handler = new Handler();
    int delayMeillis = 2500;
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            isExitValid = true;
        }
    };

    //根据URl变量跳转页面
    public boolean goActivityUrl(String url) {
        // Builds an intent from the fields BrowserInfo reads out of the URL and returns whether
        // startActivity succeeded; a thrown exception, such as no matching activity, yields false.
        boolean isGo = false;
        Intent intent = new Intent();
        BrowserInfo info = new BrowserInfo(url);
        if (info.url != null && info.url.length() > 0) {
            intent.setData(Uri.parse(info.url));
        }
        if (info.datatype != null && info.datatype.length() > 0) {
            // setDataAndType reuses the data set above, because setData alone clears any type;
            // with no url the data stays null.
            intent.setDataAndType(intent.getData(), info.datatype);
        }
        // A named package other than the one excluded here is targeted exactly when an activity
        // name is also given, and otherwise only by package. Without a package, the activity name
        // is resolved inside this app.
        if (info.packageName != null && info.packageName.length() != 0
                && !info.packageName.equals("com.tdxx")) {
            if (info.activityName != null && info.activityName.length() > 0) {
                intent.setClassName(
                        info.packageName,
                        info.activityName
                );
            } else {
                intent.setPackage(info.packageName);
            }
        } else if (info.activityName != null && info.activityName.length() > 0) {
            intent.setClassName(getPackageName(), info.activityName);
        }
        if (info.action != null && info.action.length() > 0) {
            intent.setAction(info.action);
        }
        Bundle extra = new Bundle();
        info.initParams(intent, extra);
        try {
            startActivity(intent);
            isGo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGo;
    }

    public abstract void initViews();

    public abstract int setContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 0 id leaves the content view unset. initViews comes after httpUtil and shareUtil are
        // created because subclass initViews, such as the introduce and web screens, call
        // httpUtil.
        if (setContentViewId() != 0) {
            setContentView(setContentViewId());
        }
        if (!isNetworkConnected(this)) {
            toast("您的网络现在无法链接！");
        }
        httpUtil = new HttpUtil(this);
        shareUtil = ShareUtil.getInstance(this);
        httpUtil.setOnHttpRequestListener(this);
        initViews();
        // setAppID() is called a second time for the value, so an override should return the same
        // id each time.
        if (!hasSetAppId) {
            if (setAppID()!=null) {
            	hasSetAppId = true;
                shareUtil.setAppID(setAppID());
			}
        }
    }

    /**
     * Override to supply the app id handed to the share module.
     *
     * @return
     */
    public String setAppID() {
        return null;
    }

    public void HttpRequest(boolean get, String path, String str, int what) {
        httpUtil.HttpRequest(get, path, str, what);
    }

    public void setHttpImage(ImageView view, String url) {
        httpUtil.setHttpImage(view, url);
    }

    public void displayImageByImageLoader(int loadingImg, int defaultImg, String imgUrl, ImageView mImageView) {
        @SuppressWarnings("deprecation")
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImg) // 设置图片在下载期间显示的图片
                .showImageOnFail(defaultImg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ALPHA_8)// 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imgUrl, mImageView, options);
    }

    /**
     * Any duration other than Toast.LENGTH_LONG, including a millisecond count, falls back to
     * LENGTH_SHORT.
     */
    public void toast(String content, long duration) {
        Toast.makeText(this, content, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * This one-argument form shows a long toast, not a short one.
     */
    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    public <T> T getData(String name, T def) {
        return getData(getIntent().getExtras(), name, def);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Bundle data, String name, T def) {
        if (data != null) {
            Object obj = data.get(name);
            if (obj != null) {
                return (T) obj;
            }
        }
        return def;
    }

    @Override
    public void onBackPressed() {

        // On an exit screen, the first press shows the prompt and arms the timer, and a second
        // press within 2500 ms finishes. On other screens, an open progress dialog is closed
        // before the normal back handling.
        if (isExitActivity) {
            if (isExitValid) {
                isExitValid = false;
                toast("再次点击退出应用程序！", Toast.LENGTH_SHORT);
                onBack();
            } else {
                finish();
            }
        } else {
            if (httpUtil.dialog != null && httpUtil.dialog.isShowing()) {
                httpUtil.closeProgress();
            }
            super.onBackPressed();
        }
    }

    public void onBack() {
        handler.postDelayed(runnable, delayMeillis);
    }

    /**
     * Reports false for a null context or when there is no active network, and otherwise whether
     * the active network is available.
     */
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
     * These share dialog helpers delegate to the ShareUtil that onCreate sets.
     */
    public void initShareDialog(int parent_id) {
        shareUtil.init(this, parent_id);
    }

    public void showShareDialog() {
        shareUtil.show();
    }

    public void dismissShareDialog() {
        shareUtil.dismiss();
    }


}
