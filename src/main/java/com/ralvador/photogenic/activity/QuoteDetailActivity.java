/*
 * Shows the comments passed in through the launching intent as swipeable pages, and titles the
 * screen with the nickname of the author of the page on screen. To share a page, the code needs an
 * image URL cached under that page's position in shareImgUrls. If there is none, uploadPic
 * snapshots the page and uploads it to OSS from a worker thread. MyHandler then runs on the main
 * thread, stores the URL and opens ShareDialog. When a share completes, the listener turns the
 * platform into a channel code and posts a share record to the server.
 */
package com.ralvador.photogenic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.QuoteDetailPagerViewAdapter;
import com.ralvador.photogenic.dialog.ShareDialog;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.UserDyncAttachInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.share.ShareObject;
import com.ralvador.photogenic.share.UMShareUtil;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.BitmapUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class QuoteDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys. The list and the attachment are read without checks, and the position
     * falls back to 0 when absent.
     */
    public final static String INTENT_COMMENT_INFO_POS = "quotePos";
    public final static String INTENT_COMMENT_INFO_LIST = "quoteList";
    public final static String INTENT_COMMENT_IMAGE = "picUrl";

    private QuoteDetailPagerViewAdapter mAdapter;
    private ViewPager childView;
    private UserDyncAttachInfo  mAttache;
    /**
     * Indexes match pager positions, so childView.getCurrentItem() indexes both this list and
     * shareImgUrls.
     */
    private ArrayList<CommentListInfo> commentListInfos;
    private ShareDialog dialog;
    private TextView titleTv;
    /**
     * Channel code sent with the share record. It starts at 1 and is changed only for the three
     * platforms the listener maps; any other platform keeps the previous value.
     */
    private int shareChannel = 1;
    /**
     * Maps pager position to uploaded image URL; a missing or empty entry makes a share click
     * upload first.
     */
    private HashMap<Integer,String> shareImgUrls = new HashMap<>();
    private MyHandler handler ;
    /**
     * Latest page snapshot, replaced by each upload and recycled in onDestroy.
     */
    private Bitmap shareBitmap = null;
    /**
     * Shown before an upload and dismissed by MyHandler on every message it handles, success or
     * failure.
     */
    private Dialog mLoadingProgress;

    @Override
    public int setContentViewId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        childView = (ViewPager) findViewById(R.id.container);
        mLoadingProgress = new Dialog(QuoteDetailActivity.this, R.style.loading_progress_dialog);
        mLoadingProgress.setContentView(R.layout.loading_progress_dialog);
        mLoadingProgress.setCanceledOnTouchOutside(false);
        mAttache = getIntent().getParcelableExtra(INTENT_COMMENT_IMAGE);
        commentListInfos = getIntent().getParcelableArrayListExtra(INTENT_COMMENT_INFO_LIST);
        int pos = getIntent().getIntExtra(INTENT_COMMENT_INFO_POS,0);
        // The screen width in pixels is handed to the adapter, which sizes its pages from it.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point() ;
        wm.getDefaultDisplay().getSize(screenSize);
        mAdapter = new QuoteDetailPagerViewAdapter(mAttache,screenSize.x);
        mAdapter.setList(commentListInfos);
        childView.setAdapter(mAdapter);
        childView.addOnPageChangeListener(this);
        childView.setCurrentItem(pos);
        // Called directly so the title is set for the starting page even if the pager reports no
        // selection for it.
        setTitleTv(pos);
        // Created last; uploadPic posts all its results through this handler, so sharing relies on
        // initViews having run.
        handler = new MyHandler(QuoteDetailActivity.this) ;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.share_linear:
                // An upload runs only when the current page has no cached URL or an empty one;
                // otherwise the share dialog opens at once.
                if (shareImgUrls.get(childView.getCurrentItem()) == null || "".equals(shareImgUrls.get(childView.getCurrentItem()))) {
                    mLoadingProgress.show();
                    uploadPic();
                } else {
                    doShare();
                }
                break;
            case R.id.comment_linear:
                Intent replyIntent = new Intent(QuoteDetailActivity.this,QuoteReplyActivity.class) ;
                replyIntent.putExtra("quote",commentListInfos.get(childView.getCurrentItem())) ;
                // Any result the reply screen sets goes to the activity that started this one, not
                // to this screen.
                replyIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(replyIntent);
                break;
        }
    }

    /**
     * Fails if position is outside commentListInfos; the string resource supplies a format with
     * one slot for the nickname.
     */
    private void setTitleTv(int position) {
        String name = commentListInfos.get(position).getFromUser().getNickName();
        String title = String.format(getResources().getString(R.string.comment_detail_title),name);
        titleTv.setText(title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitleTv(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the share from the current page's comment text, its cached URL and the latest
     * snapshot.
     */
    private void doShare() {
        ShareObject shareObject = new ShareObject();
        shareObject.setTitle("上镜·分享你的生活");
        shareObject.setContent(commentListInfos.get(childView.getCurrentItem()).getContent());
        shareObject.setImageUrl(shareImgUrls.get(childView.getCurrentItem()));
        shareObject.setBitmap(shareBitmap);
        dialog = new ShareDialog(QuoteDetailActivity.this,shareObject,listener) ;
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share dialog so the share SDK can finish its flow.
        dialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts nothing when no customer info is stored in preferences.
     */
    private void doSendShareRecord() {
        String Url = getResources().getString(R.string.base_url_v5) + "cmtShare/shareRecord";
        MySharedPreferencesUtil util = new MySharedPreferencesUtil(this);
        CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("commentId", commentListInfos.get(childView.getCurrentItem()).getCommentId());
                json.put("userId", customerInfo.getUserId());
                // The cached URL is passed through transferURL with an empty suffix before it is
                // sent.
                json.put("picUrl", OSSURL.transferURL(shareImgUrls.get(childView.getCurrentItem()),""));
                json.put("shareChannel", shareChannel);
                // The response is ignored, since onAfterHttpRequest does nothing.
                getHttpJSON01(Url, 123, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
    }

    /**
     * For example, a completed QZONE share sets shareChannel to 4 and then records the share for
     * the page on screen.
     */
    private UMShareUtil.ShareCmplListener listener = new UMShareUtil.ShareCmplListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media) {
            switch (share_media) {
                case WEIXIN_CIRCLE:
                    shareChannel = 1;
                    break;
                case QZONE:
                    shareChannel = 4;
                    break;
                case SINA:
                    shareChannel = 5;
                    break;
            }
            doSendShareRecord();
        }
    };


    public void uploadPic() {
        // Snapshots the page on screen through its drawing cache on the main thread, and a copy of
        // that bitmap becomes the share image, so releasing the cache leaves it intact.
        final View view =mAdapter.getPrimaryItem().findViewById(R.id.canvas_container);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheEnabled(true);
        shareBitmap = Bitmap.createBitmap(view.getDrawingCache(true));
        view.setDrawingCacheEnabled(false);
        // The worker thread only builds and starts the request. The results come back through
        // handler, which belongs to the main thread because initViews created it there.
        Thread uploadThead = new Thread() {
            @Override
            public void run() {
                super.run();

                if (shareImgUrls.get(childView.getCurrentItem()) != null) {
                    handler.sendEmptyMessage(MyHandler.HAVE_URL);
                }

                // A String tag on the canvas view is used as the image URL directly, and no upload
                // is made.
                if (view.getTag() != null && view.getTag() instanceof String) {
                    Message msg = handler.obtainMessage();
                    msg.obj = view.getTag();
                    msg.what = MyHandler.COMMPLATE;
                    handler.sendMessage(msg);
                } else {
                    // The key has the form commentDetail/<commentId>/<uuid>.jpg, so each upload
                    // writes a new object and never overwrites an earlier one.
                    String fileName = "commentDetail/"+commentListInfos.get(childView.getCurrentItem()).getCommentId() + "/" + RandomUtil.getUUID() + ".jpg";
                    // The snapshot is turned into bytes and uploaded from memory, with no
                    // temporary file.
                    PutObjectRequest put = new PutObjectRequest("example-bucket", fileName, BitmapUtil.Bitmap2Bytes(shareBitmap));
                    OSSUploader.get(getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult result) {
                            try {
                                Message msg = handler.obtainMessage();
                                // The public URL is the file_url resource joined with the object
                                // key, then passed through transferURL with the given suffix.
                                msg.obj = OSSURL.transferURL(getString(R.string.file_url) + putObjectRequest.getObjectKey(),"@1080w_90q_1o.jpg");
                                msg.what = MyHandler.COMMPLATE;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                            // Either kind of upload error ends in a toast, and no URL is cached,
                            // so the next share click tries again.
                            handler.sendEmptyMessage(MyHandler.FAILED);
                        }
                    });
                }
            }
        };
        uploadThead.start();
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener and recycling the snapshot free the bitmap memory as soon as the
        // screen is destroyed.
        childView.removeOnPageChangeListener(this);
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * The activity is held only weakly, so a pending upload does not keep a finished screen in
     * memory.
     */
    public static class MyHandler extends Handler {
        public WeakReference<QuoteDetailActivity> mActivity;
        public final static int COMMPLATE = 1;
        public final static int FAILED = 2;
        public final static int HAVE_URL = 3;

        public MyHandler(QuoteDetailActivity activity) {
            mActivity = new WeakReference<QuoteDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the screen was left is dropped.
            if (mActivity.get() == null || mActivity.get().isFinishing()) {
                return;
            }
            mActivity.get().mLoadingProgress.dismiss();
            switch (msg.what) {
                case COMMPLATE:
                    // The URL is stored under the page on screen when the message is handled, and
                    // that page is then shared.
                    mActivity.get().shareImgUrls.put(mActivity.get().childView.getCurrentItem(),(String) msg.obj);
                    mActivity.get().doShare();
                    break;
                case FAILED:
                    mActivity.get().toast("图片上传失败");
                    break;
                // Opens the share dialog with the URL already cached, without storing anything
                // new.
                case HAVE_URL:
                    mActivity.get().doShare();
                    break;
            }
        }
    }
}
