package com.example.tdrjsdk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.tdrjsdk.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WebViewActivity extends BaseActivity{


    WebView mWebview;
    String url;
    Timer timer;
    
    @Override
	public void initViews() {
    	 initWebView();
	}
    
	public abstract String getUrl();
    @SuppressLint("SetJavaScriptEnabled") 
    public void initWebView(){
    	mWebview = (WebView) findViewById(R.id.web_view);
        url = getUrl();
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                if (url.startsWith("go://")) {
                    goActivityUrl(url);
                    flag = true;
                }
                return flag;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cancelling the previous timer keeps one watchdog per page load. The task repeats
                // every 1 ms after the timeout and stops when it finds progress below 100 or when
                // onPageFinished cancels the timer.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                final TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // The progress check is posted to the UI thread because WebView methods
                        // must be called there, not on the Timer's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebview.getProgress() < 100) {
                                    Message msg = new Message();
                                    msg.what = -1;
                                    handler.sendMessage(msg);
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                        });
                    }
                };
                timer.schedule(task, httpUtil.timeout, 1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // timer is created in onPageStarted, which the WebView calls before onPageFinished
                // for a normal load.
                timer.cancel();
                timer.purge();
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
    public void onProgress(int newProgress){
        // At 100 percent the dialog closes; any lower value runs initProgress and showProgress
        // again, which happens on every intermediate update.
        if (newProgress == 100) {
            httpUtil.closeProgress();
        } else {
            httpUtil.initProgress();
            httpUtil.showProgress();
        }
    }
}
