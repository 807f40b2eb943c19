package com.ralvador.photogenic.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.ArticleExt;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.share.ShareObject;
import com.ralvador.photogenic.share.UMShareUtil;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class ArticleDetailActivity extends BaseActivity {

    /**
     * 文章的访问信息
     */
    private ArticleInfo mArticle;
    /**
     * 用于包裹webview，方便控制scrollView弹跳
     */
    private NestedScrollView mScrollView;
    private TextView titleTv;
    private String from;

    @Override
    public int setContentViewId() {
        return R.layout.activity_article_detail;
    }

    /**
     * 混合编程，加载html5
     */
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * 帖子点赞、分享、评论数量
     */
    private TextView tvPraiseNum, tvShareNum, tvCommendNum;
    /**
     * 评论编辑相关view
     */
    private View mCommendBar, mButtonBar;
    private EmojiconEditText mEditComment;
    private TextView mEditCommit;
    /**
     * 本地缓存的用户信息
     */
    private CustomerInfo info;
    private static final String LOG_TAG = ".ArticleDetailActivity";

    private String base_url;
    private String base_url_1;

    private static final int HTTP_REQUEST_NICKNAME = 119;
    private static final int HTTP_REQUEST_COMMEND = 111;
    private static final int HTTP_REQUEST_PRAISE = 113;
    private static final int HTTP_REQUEST_SHARE = 112;
    private static final int HTTP_REQUEST_GET_ARTICLE = 140;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initViews() {

        umShareUtil = new UMShareUtil(this, listener);

        // 默认新版 v4 版本的 url
        base_url = getResources().getString(R.string.base_url_v4);
        // 获取用户昵称相关的 baseurl
        base_url_1 = getString(R.string.base_url);
        findViewById(R.id.article_detail_commend_btn).setOnClickListener(this);
        findViewById(R.id.article_detail_praise_btn).setOnClickListener(this);
        findViewById(R.id.article_detail_share_btn).setOnClickListener(this);

        tvPraiseNum = (TextView) findViewById(R.id.article_detail_praise_num);
        tvShareNum = (TextView) findViewById(R.id.article_detail_share_num);
        tvCommendNum = (TextView) findViewById(R.id.article_detail_commend_num);
        titleTv = (TextView) findViewById(R.id.title_tv);
        mScrollView = (NestedScrollView) findViewById(R.id.article_detail_scrollview);

        progressBar = (ProgressBar) findViewById(R.id.article_detail_progressBar);

        mCommendBar = findViewById(R.id.article_detail_comment_bar);
        mButtonBar = findViewById(R.id.article_detail_btn_bar);

        mEditComment = (EmojiconEditText) findViewById(R.id.article_detail_comment_edit);
        mEditCommit = (TextView) findViewById(R.id.article_detail_comment_commit);
        mEditComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOrHideInput(hasFocus);
            }
        });

        mEditComment.setOnTextChangeListener(new EmojiconEditText.OnTextChangeListener() {
            @Override
            public void onChange(CharSequence s, int start, int before, int count) {
                if (mEditComment.getText().toString().length() > 0) {
                    mEditCommit.setSelected(true);
                } else {
                    mEditCommit.setSelected(false);
                }
            }
        });

        mButtonBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom) {
                    mCommendBar.setVisibility(View.GONE);
                }
            }
        });

        messageDb = new MessageDb(this);

        info = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);

        mCommentInfo.setFromUser(new UserDetail());
        mCommentInfo.setToUser(new UserDetail());
        mCommentInfo.getFromUser().setUserId(info.getUserId());
        mCommentInfo.getFromUser().setAvatar(info.getImageUrl());
        
        mCommentInfo.getFromUser().setNickName(info.getNickName());

        // 混合编程准备用到的组件
        mWebView = (WebView) findViewById(R.id.article_detail_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        JavascriptCommend mBridge = new JavascriptCommend();
        mWebView.addJavascriptInterface(mBridge, "android");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (isArticleHost(url)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 110);
                        }else {
                            loadUserId();
                        }
                    }else {
                        loadUserId();
                    }
                }

                // 内容加载完毕，显示 page
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out));
                mScrollView.setVisibility(View.VISIBLE);
                mScrollView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (isArticleHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();//用这个隐藏掉alert
                return false;
            }
        });

        updateFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mScrollView.setVisibility(View.INVISIBLE);
        updateFromIntent(intent);
        mScrollView.scrollTo(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUserId();
            }else {
                toast(" (｡･ω･)ﾉゞ 若功能组件出现异常\n重启应用确认授权即可");
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserId() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null || "".equals(imei)) {
            imei = "shangjing";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(System.currentTimeMillis());

        String jsStr = info.getUserId() + "&" + imei + "&" + currentTime;
        byte[] jsBytes = jsStr.getBytes();
        // 每个字节偏移 2 后传给页面
        for (int i = 0; i < jsBytes.length; i++) {
            jsBytes[i] += '\u0002';

        }
        mWebView.loadUrl(String.format("javascript:getUserID('%s')", new String(jsBytes)));
    }

    /**
     * 根据启动此页面的 intent 载入article
     *
     * @param intent
     */
    private void updateFromIntent(Intent intent) {
        mArticle = intent.getParcelableExtra("article");
        from = intent.getStringExtra("from");
        mWebView.loadUrl(mArticle.getFileUrl());
        titleTv.setText(mArticle.getArticleTitle());
        if (from != null && "notification".equals(from)) {
            msgId = intent.getStringExtra("msgId");
            getMessageList();
        }
        doHttpGetArticleList(mCommentInfo.getFromUser().getUserId(), mArticle.getArticleId());
    }
    /**
     * 请求 服务器返回文章的具体信息
     */
    public void doHttpGetArticleList(String userId, String articleId) {
        String url = getResources().getString(R.string.base_url_v4) + "postArticle/articleInfo";

        try {
            JSONObject json = new JSONObject();
            json.putOpt("userId", userId);
            json.putOpt("articleId", articleId);
            getHttpJSON01(url, HTTP_REQUEST_GET_ARTICLE, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MessageDb messageDb;
    public void getMessageList() {
        String Url = base_url + "userMessage/unReadableList";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mCommentInfo.getFromUser().getUserId());
            getHttpJSON01(Url, 123, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void markReaded() {
        String Url = base_url + "userMessage/markReaded";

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
                onBackPressed();
                break;

            case R.id.article_detail_praise_btn:
                if (!mArticle.isArticlePraised()) {
                    doHttpPraise();
                } else {
                    toast("已经赞过了");
                }
                break;

            case R.id.article_detail_share_btn:
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCanceledOnTouchOutside(true);
                android.view.Window window = alertDialog.getWindow();
                alertDialog.show();
                window.setContentView(R.layout.dialog_share);
                // 设置背景透明
                window.setBackgroundDrawableResource(R.color.transparent);
                // 设置底部出现
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.popwin_anim_style);
                WindowManager windowManager;
                windowManager = this.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                android.view.WindowManager.LayoutParams lp = window.getAttributes();
                // 设置宽度
                lp.width = display.getWidth();
                window.setAttributes(lp);
                LinearLayout shareWx = (LinearLayout) window.findViewById(R.id.share_wx);
                LinearLayout shareQzone = (LinearLayout) window.findViewById(R.id.share_qzone);
                LinearLayout shareSina = (LinearLayout) window.findViewById(R.id.share_sina);
                final ShareObject shareObject = new ShareObject();
                shareObject.setTitle(mArticle.getArticleTitle());
                shareObject.setContent(mArticle.getArticleTitle());
                shareObject.setTargetUrl(mArticle.getFileUrl());
                shareObject.setImageUrl(mArticle.getFrontCoverUrl());
                shareWx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        umShareUtil.doShareWxCircle(shareObject);
                    }
                });
                shareQzone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        umShareUtil.doShareQzone(shareObject);
                    }
                });
                shareSina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        umShareUtil.doShareSina(shareObject);
                    }
                });


                break;

            case R.id.article_detail_commend_btn:

                mCommentInfo.getToUser().setUserId("");
                mCommentInfo.getToUser().setNickName("");
                if (mCommendBar.getVisibility() != View.VISIBLE) {
                    showCommendEdit();
                } else {
                    mCommendBar.setVisibility(View.GONE);
                }

                break;

            case R.id.article_detail_comment_commit:
                mContent = mEditComment.getText().toString();
                if (!StringUtils.isEmpty(mContent)) {
                    doHttpCommend();
                    showOrHideInput(false);
                    mCommendBar.setVisibility(View.GONE);
                } else {
                    toast("请输入评论信息");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 文章发生的变化，会将文章返回上一界面更新
     *
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        if (from != null && !"".equals(from)) {
            if ("notification".equals(from)) {
                Intent intent = new Intent(this, RootViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        } else {
            Intent intent = getIntent();
            intent.putExtra("article", mArticle);
            setResult(Activity.RESULT_OK, intent);
        }
        this.finish();
    }

    /**
     * 评论相关数据
     */
    private String mContent = "";//评论内容
    private CommentListInfo mCommentInfo = new CommentListInfo();
    private String msgId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        umShareUtil.onActivityResultCallback(requestCode, resultCode, data);
    }

    // 评论
    private void doHttpCommend() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("articleId", mArticle.getArticleId());
            jsonObject.putOpt("toUserId", mCommentInfo.getToUser().getUserId());
            jsonObject.putOpt("fromUserId", mCommentInfo.getFromUser().getUserId());
            jsonObject.putOpt("content", mContent);
            getHttpJSON01(base_url + "postArticle/comment", HTTP_REQUEST_COMMEND, jsonObject);

            mCommentInfo.setContent(mContent);

            mEditComment.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 评论成功后，更新webview的内容
    private void updateCommendWebView() {
        String executeScript;
        //如果不是回复
        if (mCommentInfo.getToUser().getUserId().equals("")) {
            executeScript = String.format("javascript:addCommentBefore('%s','%s','刚刚','%s')",
                    //头像    昵称    时间    回复内容
                    escapeJs(mCommentInfo.getFromUser().getAvatar()), escapeJs(mCommentInfo.getFromUser().getNickName()), escapeJs(mCommentInfo.getContent()));
        } else {
            executeScript = String.format("javascript:addCommentBefore('%s','%s','刚刚','%s','%s','%s','%s')",
                    //头像    昵称     时间    回复内容    回复人id    被回复人id    被回复人昵称
                    escapeJs(mCommentInfo.getFromUser().getAvatar()), escapeJs(mCommentInfo.getFromUser().getNickName()), escapeJs(mCommentInfo.getContent()), escapeJs(mCommentInfo.getFromUser().getUserId()), escapeJs(mCommentInfo.getToUser().getUserId()), escapeJs(mCommentInfo.getToUser().getNickName()));
        }
        mWebView.loadUrl(executeScript);
    }

    /**
     * 判断 url 是否与当前文章页面同一主机
     */
    private boolean isArticleHost(String url) {
        if (url == null || mArticle == null || mArticle.getFileUrl() == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String articleHost = Uri.parse(mArticle.getFileUrl()).getHost();
        return host != null && host.equalsIgnoreCase(articleHost);
    }

    /**
     * 转义后放入 js 单引号字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 提供给js调用的内部对象
     */
    private class JavascriptCommend {
        @JavascriptInterface
        public void makeToast(String text) {
            toast(text);
        }

        /**
         * type 1：商户详情，2：个人详情，3：选择回复对象
         */
        @JavascriptInterface
        public void notifyAndroid(int type, String id) {
            Intent in;
            switch (type) {
                case 1:
                    in = new Intent(ArticleDetailActivity.this, MerchantInfoActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    in.putExtra("infoID", id);
                    in.putExtra("infoName", mArticle.getMerchantInfo().getMerchantNameCh());
                    break;
                case 2:
                    in = new Intent(ArticleDetailActivity.this, PersonalInfoActivity.class);
                    in.putExtra("infoID", id);
                    break;
                case 3:
                    //如果点的是自己或当前回复对象，就恢复成未指定状态
                    if (id.equals(mCommentInfo.getFromUser().getUserId()) || id.equals(mCommentInfo.getToUser().getUserId())) {
                        mCommentInfo.getToUser().setUserId("");
                        mCommentInfo.getToUser().setNickName("");
                        return;
                    } else {
                        mCommentInfo.getToUser().setUserId(id);
                        getUserNameById(id);
                        return;
                    }
                default:
                    return;
            }
            startActivity(in);
        }
    }

    /**
     * 根据用户 id 请求昵称
     */
    private void getUserNameById(@NonNull String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("userId", id);
            getHttpJSON01(base_url_1 + "cust/custInfo", HTTP_REQUEST_NICKNAME, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示评论编辑栏
     */
    private void showCommendEdit() {
        // 获取 评论栏，显示文字框
        if (mCommendBar.getVisibility() != View.VISIBLE) {
            mCommendBar.setVisibility(View.VISIBLE);
        }
        mEditComment.setFocusableInTouchMode(true);
        mEditComment.requestFocus();
        // 每次点评论都直接清空上一次输入的字符
        mEditComment.setText("");
        showOrHideInput(true);
        // 为编辑框增加 hint 提醒
        if ("".equals(mCommentInfo.getToUser().getUserId())) {
            mEditComment.setHint(" 输入评论...");
        } else {
            String toUserNickName = mCommentInfo.getToUser().getNickName();
            mEditComment.setHint(" 回复" + toUserNickName + ":");
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    private void showOrHideInput(boolean b) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (b)
            inputManager.showSoftInput(mEditComment, 0);
        else {
            inputManager.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
        }
    }

    /**
     * 文章点赞
     */
    private void doHttpPraise() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("articleId", mArticle.getArticleId());
            jsonObject.putOpt("userId", mCommentInfo.getFromUser().getUserId());
            jsonObject.putOpt("optionType", "1");
            getHttpJSON01(base_url + "postArticle/praise", HTTP_REQUEST_PRAISE, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报分享
     */
    private void doShare(int share_platform) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("articleId", mArticle.getArticleId());
            jsonObject.putOpt("userId", mCommentInfo.getFromUser().getUserId());
            jsonObject.putOpt("optionType", "1");
            jsonObject.putOpt("shareType", share_platform);
            getHttpJSON01(base_url + "postArticle/share", HTTP_REQUEST_SHARE, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see BaseActivity#onAfterHttpRequest(int, Object)
     */
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (result == null)
            return;

        JSONObject jsonObject = (JSONObject) result;
        String state = jsonObject.optString("state");
        String msg = jsonObject.optString("msg");
        if (!"1".equals(state)) {
            if (requestCode != HTTP_REQUEST_SHARE) {
                toast(msg);
            }
            return;
        }
        switch (requestCode) {
            case HTTP_REQUEST_COMMEND:
                updateCommendWebView();
                int commend = mArticle.getArticleExt().getCommentNum() + 1;
                mArticle.getArticleExt().setCommentNum(commend);
                tvCommendNum.setText(String.valueOf(commend));
                break;

            case HTTP_REQUEST_PRAISE:
                int praise = mArticle.getArticleExt().getPraiseNum() + 1;
                mArticle.setArticlePraised(true);
                mArticle.getArticleExt().setPraiseNum(praise);
                tvPraiseNum.setText(String.valueOf(praise));
                break;

            case HTTP_REQUEST_SHARE:
                int share = mArticle.getArticleExt().getShareNum() + 1;
                mArticle.getArticleExt().setShareNum(share);
                tvShareNum.setText(String.valueOf(share));
                break;

            case HTTP_REQUEST_NICKNAME:
                String name = jsonObject.optJSONObject("custInfo").optString("nickName");
                mCommentInfo.getToUser().setNickName(name);
                showCommendEdit();
                break;
            case 123:
                //从userid获取未读信息，id没有，就添加进数据库

                ArrayList<MessageInfo> unReadedList = MessageListFragment.parserJson(result, mCommentInfo.getFromUser().getUserId());
                for (MessageInfo messageInfo:unReadedList) {
                    if (msgId.equals(messageInfo.getMessageId())) {
                        if (!messageDb.isExist(messageInfo.getMessageId())) {
                            messageDb.insertMessageInfo(messageInfo);
                        }
                        markReaded();
                        break;
                    }
                }
                break;
            case 456:
                MessageListFragment.isNewMessage = false;
                messageDb.updateReaded(msgId);

                break;

            case HTTP_REQUEST_GET_ARTICLE:
                boolean articlePraised = jsonObject.optBoolean("articlePraised");
                JSONObject extJsonObject = jsonObject.optJSONObject("articleExt");
                ArticleExt item = new Gson().fromJson(extJsonObject.toString(), ArticleExt.class);
                mArticle.setArticlePraised(articlePraised);
                mArticle.setArticleExt(item);
                tvPraiseNum.setText(String.valueOf(mArticle.getArticleExt().getPraiseNum()));
                tvShareNum.setText(String.valueOf(mArticle.getArticleExt().getShareNum()));
                tvCommendNum.setText(String.valueOf(mArticle.getArticleExt().getCommentNum()));
            default:
                break;
        }
    }


    UMShareUtil.ShareCmplListener listener = new UMShareUtil.ShareCmplListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform) {
            int type = -1;
            switch (platform) {
                case QZONE:
                    type = 1;
                    break;
                case WEIXIN_CIRCLE:
                    type = 2;
                    break;
                case SINA:
                    type = 3;
                    break;
            }
            doShare(type);
        }
    };
    UMShareUtil umShareUtil;
}
