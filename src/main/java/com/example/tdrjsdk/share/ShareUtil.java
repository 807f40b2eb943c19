/*
 * Builds a share panel as a dialog pinned to the bottom of the screen, and holds the share payload
 * (web page URL, title, description, image URL) and the app ID. Callers take the shared instance
 * from getInstance and must call init with a layout before show or dismiss, because both use the
 * dialog that init creates. show sizes the window to the full screen width and half the screen
 * height. setShareObj and shareToFriend only store values for later use.
 */
package com.example.tdrjsdk.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.example.tdrjsdk.R;
import com.example.tdrjsdk.util.AdapterHolder;

/**
 * 分享的工具类
 */
public class ShareUtil {
    /** 确保当前context 是最新的,否则 可能无法显示dialog-view */
    Context mContext;
    /** 自定义分面版view */
    public AdapterHolder holderView;
    /** 全局唯一的实例 */
    public static ShareUtil util;
    /** 自定义的分享版view */
    Dialog dialog;
    /** 点击的是朋友圈 还是对话 */
    boolean isFriend;
    /** 分享给微信的网址 */
    public String webpageUrl;
    /** 分享给微信的title */
    public String title;
    /** 分享给微信的 描述 */
    public String description;
    /** 微信分享的图片 */
    public String imageUrl;
    /**
     * Static, so setAppID on any instance changes the value every instance sees.
     */
    public static String APP_ID = "";


    /**
     * 获取唯一的实例
     * @return
     */
    public static ShareUtil getInstance(Context context){
        // The instance is created lazily on the first call, and the context passed on later calls
        // is ignored; init is what replaces the stored context.
        if(util==null) util=new ShareUtil(context);
        return util;
    }

    public ShareUtil(Context context){
        mContext=context;
    }

    /**
     * 初始化分享版view
     */
    public void init(Context context,int useLayout){
        // Replaces the context from construction so the dialog is built on the caller's current
        // context.
        this.mContext=context;
        dialog=new Dialog(mContext,R.style.mystyle);
        Window window=dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setBackgroundDrawable(new ColorDrawable(0));//设置dialog的背景为透明

        window.setContentView(useLayout);
        // Wraps the decor view so callers can find and fill the layout's child views by id through
        // holderView.
        holderView =new AdapterHolder(window.getDecorView());
    }

    /**
     * 显示
     */
    public void show(){
        WindowManager.LayoutParams wl=dialog.getWindow().getAttributes();
        DisplayMetrics dm= mContext.getResources().getDisplayMetrics();//显示屏
        int width = dm.widthPixels;//屏幕宽
        int height = dm.heightPixels;//屏幕高


        wl.width=width;
        // Example: on a 1080x1920 screen the panel is 1080 pixels wide and 960 high.
        wl.height = height/2;
        dialog.getWindow().setAttributes(wl);

        dialog.show();
    }

    /**
     * 取消显示
     */
    public void dismiss(){

        dialog.dismiss();
    }
    /**
     * 使用前设置是否分享到朋友圈
     * @param firend
     */
    public void shareToFriend(boolean firend){
        this.isFriend=firend;
    }

    private void doSend(byte[] transaction) {
    }

    private String buildTransaction(final String type) {
        // Example: type "img" gives "img" followed by the current milliseconds, and null gives the
        // milliseconds alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setAppID(String appID) {
        APP_ID = appID;
    }

    public String getAppID(){
        return APP_ID;
    }

    /**
     * 设置 分享到微信的网址,标题,描述,图片
     */
    public void setShareObj(String webpageUrl,String title,String description,String imageUrl){
        this.webpageUrl=webpageUrl;
        this.title=title;
        this.description=description;
        this.imageUrl = imageUrl;
    }
}
