package com.ralvador.photogenic.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvador.photogenic.BuildConfig;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

/**
 * The application: holds the shared preferences helper and the push state that receivers hand to
 * activities, and sets up the image loader before any activity runs.
 */
public class MyApplication extends Application {

    public static MySharedPreferencesUtil PreferencesUtil;
    // 应用是否已退到后台（退出时置true）
    public static boolean isBackground = false;
    public static boolean isShowIntent = false;
    // 最近一次引用邀请的动态id和通知id
    public static String invitationDyncId;
    public static int notificationId;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtil = new MySharedPreferencesUtil(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
