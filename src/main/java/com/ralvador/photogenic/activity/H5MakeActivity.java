/*
 * Shows a made picture and shares it. The intent's tmplUrl decides whether a WebviewFragment
 * renders a template or an ImageViewFragment shows userPic, and the confirm button shares the
 * result. In the template case the screen is captured into bitmap and uploaded asynchronously; the
 * upload callback then posts a HANDLER_UPLOAD message, and the handler shares the returned URL
 * with that same bitmap. In the plain-image case the fragment's bitmap is shared at once, with
 * userPic as the link. Both paths use the single fragment that initViews stores under key 0, and
 * keep the share helper in shareUtil so onActivityResult can forward share results to it.
 */
package com.ralvador.photogenic.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.util.BitmapUtil;
import com.example.tdrjsdk.util.RandomUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.ImageViewFragment;
import com.ralvador.photogenic.fragment.WebviewFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.oss.OnCmplUploadListener;
import com.ralvador.photogenic.share.UMShareUtil;
import com.ralvador.photogenic.utils.ScreenShotUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class H5MakeActivity extends BaseActivity {

    FragmentManager fragmentManager;
    /**
     * tmplUrl selects the view: any non-null value other than "-1" (ignoring case) means a web
     * template. userPic goes to whichever fragment is used, and is the share link in the
     * plain-image case.
     */
    String tmplUrl, userPic;
    //使用默认界面时bitmap
    Bitmap bitmap;
    //分享
    UMShareUtil shareUtil;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The same tmplUrl test as in initViews is repeated here, so the cast below matches
            // the fragment type that was stored under key 0.
            case R.id.sure_btn:
                //模板为空，使用默认
                if((tmplUrl != null) && (!tmplUrl.equalsIgnoreCase("-1"))){
                    if(fragmentHashMap != null || fragmentHashMap.containsKey(0)) {
                        WebviewFragment webviewFragment = (WebviewFragment) fragmentHashMap.get(0);
                        // preview() runs before takeScreenShot, so whatever it changes on screen
                        // is in the captured bitmap.
                        webviewFragment.preview();
                        bitmap = ScreenShotUtil.takeScreenShot(this);
                        // The random id with its dashes removed becomes the file name, so each
                        // share uploads to a new object key.
                        final String fileName_s = RandomUtil.getUUID().replace("-", "");
                        CustomerInfo customerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
                        String fileName;
                        // The key is grouped by user id when a customer is stored, giving for
                        // example shareImage/<userId>/<id>.jpg; otherwise it is grouped by the
                        // current year/month/day.
                        if(customerInfo != null) {
                            fileName = "shareImage/" + customerInfo.getUserId() + "/" + fileName_s + ".jpg";
                        }else {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            String date = cal.get(Calendar.YEAR) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH);
                            fileName = "shareImage/" + date + "/" + fileName_s + ".jpg";
                        }
                        // 上传截图，完成后通过handler分享
                        OSSUploader.getInstance(this).asyncUpload(H5MakeActivity.this, BitmapUtil.Bitmap2Bytes(bitmap), fileName, new OnCmplUploadListener() {
                            @Override
                            public void cmplUpload(Context context, Integer flag, String url_s) {
                                // The callback only packs the URL into a message; the sharing
                                // itself happens in handler, which was created on the activity's
                                // main thread.
                                Message message = new Message();
                                message.what = HANDLER_UPLOAD;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url_s);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onProgress(String objectKey, int byteCount, int totalSize, int res) {

                            }

                            // Only a completed upload leads to sharing; the progress and failure
                            // callbacks take no action.
                            @Override
                            public void onFailure(String objectKey, OSSException ossException, int res) {

                            }
                        });
                    }
                }else {
                    if(fragmentHashMap != null || fragmentHashMap.containsKey(0)){
                        // In the plain-image case nothing is uploaded: the fragment's own bitmap
                        // is shared directly, with userPic as the link.
                        ImageViewFragment imageViewFragment = (ImageViewFragment) fragmentHashMap.get(0);
                        bitmap = imageViewFragment.getBitMap();
                        shareUtil = new UMShareUtil(this);
                        shareUtil.shareImage(this, "上镜分享", "测试分享内容", userPic, bitmap);
                    }
                }
                break;
        }
    }

    /**
     * Created when the activity is built on the main thread, so messages from the upload callback
     * are handled there. It reads the bitmap field, which was captured before the upload started.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_UPLOAD:
                    String url = msg.getData().getString("url");
                    shareUtil = new UMShareUtil(H5MakeActivity.this);
                    shareUtil.shareImage(H5MakeActivity.this, "上镜分享", "测试分享内容", url, bitmap);
                    break;
            }
        }
    };

    @Override
    public int setContentViewId() {
        return R.layout.activity_h5_make;
    }

    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<Integer, Fragment>();
    /**
     * Being final with a constant initializer, this field is a compile-time constant, which is
     * what lets it label the case in handler.
     */
    final int HANDLER_UPLOAD = 1;

    @Override
    public void initViews() {
        fragmentManager = getFragmentManager();
        tmplUrl = getIntent().getStringExtra("tmplUrl");
        userPic = getIntent().getStringExtra("userPic");
        //模板为空，使用默认
        if((tmplUrl != null) && (!tmplUrl.equalsIgnoreCase("-1"))){
            WebviewFragment webviewFragment = WebviewFragment.newInstance(this, tmplUrl, userPic);
            fragmentHashMap.put(0, webviewFragment);
            switchFragment(fragmentHashMap.get(0));
        }else {
            ImageViewFragment imageViewFragment = ImageViewFragment.getInstance(userPic);
            fragmentHashMap.put(0, imageViewFragment);
            switchFragment(fragmentHashMap.get(0));
        }
    }

    /**
     * Replaces whatever occupies webview_framelyt; initViews calls it once with the fragment
     * chosen from tmplUrl.
     */
    public void switchFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.webview_framelyt, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share helper created by the most recent share action.
        shareUtil.onActivityResultCallback(requestCode, resultCode, data);
    }


}
