/*
 * Loads a page whose URL and title come from the intent into a WebView, with JavaScript on and a
 * progress bar that follows loading and hides when the page finishes or fails. Links stay inside
 * the WebView, except tel: links, which go to the system. Opened from a notification, it fetches
 * the unread message list, finds msgId in it, stores that message locally if needed and asks the
 * server to mark it read. Back returns to RootViewActivity when a "from" value was given.
 */
package com.ralvador.photogenic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 */
public class FindFreeActivity extends BaseActivity {
    private ProgressBar progressBar;
    private MessageDb messageDb;
    private String msgId = "";
    private String from;
    private String loginUserId = "";

    @Override
    public int setContentViewId() {
        return R.layout.activity_find_free;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        WebView mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden first, then faded out, so the bar ends up invisible whatever the
                // animation does.
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links are handed to the system with ACTION_VIEW; every other link loads
                // into this WebView. Returning true stops the WebView from also loading the
                // original request.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar mirrors the WebView's 0–100 progress value.
                progressBar.setProgress(newProgress);
            }
        });
        messageDb = new MessageDb(this);
        CustomerInfo mCustomerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
        // Without a stored customer, loginUserId stays "" and is sent that way.
        if (mCustomerInfo != null)
            loginUserId = mCustomerInfo.getUserId();
        String discUrl = getIntent().getStringExtra("discUrl");
        String discTitle = getIntent().getStringExtra("discTitle");
        from = getIntent().getStringExtra("from");
        msgId = getIntent().getStringExtra("msgId");
        titleTv.setText(discTitle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(discUrl);
        if (from != null && "notification".equals(from)) {//获取消息列表
            getMessageList();
        }
    }


    /**
     * 获取消息列表
     */
    public void getMessageList() {
        // The reply returns under code 123 and is searched for msgId.
        String Url = getResources().getString(R.string.base_url_v3) + "userMessage/unReadableList";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", loginUserId);
            getHttpJSON01(Url, 123, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息已读
     */
    private void markReaded() {
        // msgId goes as a one-element array; the reply returns under code 456.
        String Url = getResources().getString(R.string.base_url_v3) + "userMessage/markReaded";
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(msgId);
            json.put("msgId", jsonArray);
            getHttpJSON01(Url, 456, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Any non-empty "from" value opens RootViewActivity with the activities above it
                // cleared; onBackPressed then closes this page either way.
                if (from != null && !"".equals(from)) {
                    Intent intent = new Intent(FindFreeActivity.this, RootViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // Both replies share one state check: a state other than "1" shows the server message as a
        // toast, and a null result is ignored.
        if (result != null) {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (state.equals("1")) {
                switch (requestCode) {
                    case 123:
                        ArrayList<MessageInfo> unReadedList = MessageListFragment.parserJson(result, loginUserId);
                        for (MessageInfo messageInfo : unReadedList) {
                            // Only the first unread message with a matching id is used: it is
                            // inserted into the local db only if it is absent there, and then it
                            // is marked read.
                            if (msgId.equals(messageInfo.getMessageId())) {
                                if (!messageDb.isExist(messageInfo.getMessageId()))
                                    messageDb.insertMessageInfo(messageInfo);
                                markReaded();
                                break;
                            }
                        }
                        break;
                    case 456:
                        // Clears the global new-message flag and marks the local row as read.
                        MessageListFragment.isNewMessage = false;
                        messageDb.updateReaded(msgId);
                        break;
                }
            } else
                toast(msg);
        }
    }

}
