/*
 * Shows the splash layout. On Android 6.0 and later it requests location, phone-state, storage and
 * network permissions and calls startApp when the result arrives; on older systems it calls
 * startApp at once. startApp starts the push SDK and a location fix, which is saved under
 * mapLocation for RootViewActivity to reuse. After 400 ms it opens RootViewActivity if the stored
 * version name matches the running one, or LauncherGuideActivity if not.
 */
package com.ralvador.photogenic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

public class SplashScreen extends Activity {

    private MapLocationUtil mapLocationUtil;
    /**
     * Filled in startApp from the version name RootViewActivity stored on an earlier start, and
     * compared when the delay ends.
     */
    private String oldVersionName = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_splash_screen);
        //Android6.0以上系统,会先弹出对话框,让用户进行授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 119 is not checked in onRequestPermissionsResult. Any result for this
            // request leads to startApp.
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS},
                    119);
            
        } else {
            //否则,直接开启应用
            startApp();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapLocationUtil != null) {
            mapLocationUtil.destroyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //检查权限
        for (int i : grantResults) {
            // One toast per denied permission, so several denials show several toasts.
            if (i != PackageManager.PERMISSION_GRANTED) {//当应用未获得任意一项权限时,会显示组件失效提示。
                Toast.makeText(SplashScreen.this, " (｡･ω･)ﾉﾞ 若功能组件出现异常\n重启应用确认授权即可", Toast.LENGTH_LONG).show();
            }
        }
        // startApp runs whether or not anything was granted.
        startApp();
    }

    //开启应用方法
    private void startApp() {
        //初始化推送模块
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //初始化定位模块
        mapLocationUtil = new MapLocationUtil(this, new MapLocationListener() {
            @Override
            public void locationSuccess(MapLocation data) {
                // The fix is only stored here. RootViewActivity reads it back from mapLocation.
                MyApplication.PreferencesUtil.setObject("mapLocation", data);
            }
            @Override
            public void locationFailure(String errorInfo) {
                Toast.makeText(SplashScreen.this, errorInfo, Toast.LENGTH_SHORT).show();
            }
        });
        mapLocationUtil.startLocation();
        //获取上次版本名
        oldVersionName = new MySharedPreferencesUtil(this).getString("versionName");
        //延时跳转动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String versionName = ((MyApplication) getApplication()).getVersionName();
                Intent mainIntent = new Intent();
                // A first install or a new version gives a differing stored name and routes to the
                // guide screen. This keeps happening until RootViewActivity stores the current
                // name.
                if (versionName.equals(oldVersionName)) {
                    mainIntent.setClass(SplashScreen.this, RootViewActivity.class);
                } else {
                    mainIntent.setClass(SplashScreen.this, LauncherGuideActivity.class);
                }
                // Finishing right after the switch removes the splash from the back stack.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashScreen.this.startActivity(mainIntent);
                SplashScreen.this.overridePendingTransition(R.anim.fade_in, R.anim.splash_out);
                SplashScreen.this.finish();
            }
        }, 400);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Kills the process right after finishing, which also stops the location and push setup
        // that startApp began.
        MyApplication.isBackground = true;
        MobclickAgent.onKillProcess(this);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
