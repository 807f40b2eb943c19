/*
 * Lets the user lay draggable text bubbles over a post's picture, then uploads a snapshot of the
 * whole composition and posts it as a comment. initViews asks the server for the post's details,
 * and onAfterHttpRequest sizes the cover from the first attachment and loads it. Each add tap
 * inflates a tag that can be dragged, tapped to rotate its frame, or long-pressed to show a delete
 * button, which dispatchTouchEvent hides again on any touch outside it. On confirm, the
 * container's drawing cache is uploaded to object storage while a thread gathers the tag texts.
 * checkIfReadyToSendQuote posts the comment once both the uploaded URL and the text list exist,
 * and a successful reply closes the screen with RESULT_OK.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.GenericRequest;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.BitmapUtil;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.RandomUtil;
import com.ralvador.photogenic.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteEditActivity extends BaseActivity {

    /**
     * Intent extra keys read in initViews; the list position is handed back to the detail screen
     * after a successful send.
     */
    public static final String INTENT_QUOTE_TO_DYNC_ID = "dync";
    /**
     * Request codes passed to getHttpJSON01 so onAfterHttpRequest can tell the comment post apart
     * from the post-info query.
     */
    private static final int HTTP_REQUEST_MAKE_DYNC = 101;
    private static final int HTTP_REQUEST_DYNC_INFO = 102;
    public static final String INTENT_QUOTE_DYNC_POS_IN_LIST = "dyncPos";

    private EditText mEdit;
    private ImageView mCover;
    private FrameLayout mContainer;
    private View mFrame;
    /**
     * Becomes true only after the server accepts the comment; onBackPressed uses it to choose
     * RESULT_OK over RESULT_CANCELED.
     */
    private boolean flag_send = false;
    /**
     * Set by the upload callback and cleared once the comment request is sent, so a second trigger
     * cannot post the same comment again.
     */
    private String mQuoteUrl;//quote pic url

    String dyncId,loginUserId,dyncAttachUrl;
    private int dyncPos;
    /**
     * Texts of the tags in container order; a background thread builds it, and it is cleared after
     * sending.
     */
    private JSONArray contentList;
    Handler mUIHandler;
    private String from;

    /**
     * Parallel lists: index i in each belongs to the same tag, so onActivityResult can restyle
     * every bubble to the size of its own text.
     */
    private ArrayList<ImageView> bubbleImgList=new ArrayList<>();
    private ArrayList<TextView> tvList=new ArrayList<>();
    /**
     * Stays empty until a bubble is chosen; while it is empty, tags use the rotating frame
     * drawables instead of a bubble image.
     */
    private String bubbleImgUrl="";
    private String bubbleColor="";
    /**
     * Delete button shown by the last long press, with its bounds in raw screen coordinates;
     * dispatchTouchEvent hides it on any touch outside these bounds.
     */
    private View storedDeleteTag;
    private Rect storedDeleteTagBound=new Rect();

    @Override
    public int setContentViewId() {
        return R.layout.activity_quote_edit;
    }

    @Override
    public void initViews() {
        mUIHandler = new Handler();
        mEdit = (EditText)findViewById(R.id.quote_edit_text);
        mCover = (ImageView)findViewById(R.id.quote_edit_img);
        mContainer = (FrameLayout)findViewById(R.id.quote_edit_container);
        mFrame = findViewById(R.id.quote_edit_canvas_frame);

        //show guide
        if(!MyApplication.PreferencesUtil.getBoolean("quoteEditGuide")){
            View view=View.inflate(this,R.layout.guide_quote_edit,null);
            this.addContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            MyApplication.PreferencesUtil.setBoolean("quoteEditGuide",true);
            view.setOnClickListener(this);
        }

        // The userId for both requests comes from the stored customer object.
        CustomerInfo customerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
        loginUserId = customerInfo.getUserId();
        Intent intent = getIntent();
        dyncId = intent.getStringExtra(INTENT_QUOTE_TO_DYNC_ID);
        // -1 when the caller passed no list position.
        dyncPos = intent.getIntExtra(INTENT_QUOTE_DYNC_POS_IN_LIST,-1);
        from = intent.getStringExtra("from");

        //request dync content pic
        String urlQry = getResources().getString(R.string.base_url_v5) + "cmtInvitation/qryInvitation";
        try {
            JSONObject objQry = new JSONObject();
            objQry.put("dyncId", dyncId);
            objQry.put("userId", loginUserId);
            getHttpJSON01(urlQry, HTTP_REQUEST_DYNC_INFO, objQry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Raw screen coordinates match the bounds stored by the long-press runnable. A touch
        // outside them hides the delete button and makes it unclickable, and the event is still
        // passed on so drags and taps keep working.
        final int eventX=(int)ev.getRawX();
        final int eventY=(int)ev.getRawY();
        if(storedDeleteTag!=null&&!storedDeleteTagBound.contains(eventX,eventY)){
            storedDeleteTag.setClickable(false);
            storedDeleteTag.setVisibility(View.INVISIBLE);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // After a successful send, a caller that came from the list gets the detail screen back
        // with this post's id and position. CLEAR_TOP together with SINGLE_TOP reuses an existing
        // detail instance and removes the screens above it.
        if(flag_send) {
            setResult(RESULT_OK);

            if(from.equals("list")){
                Intent backIntent = new Intent(this, DyncDetailActivity.class);
                backIntent.putExtra("dyncId", dyncId);
                backIntent.putExtra("from", "edit");
                backIntent.putExtra("dyncPos", dyncPos);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backIntent);
            }

        }
        else setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.guide:

                // Clicking is turned off first, so a second tap during the 300 ms fade cannot
                // start another animation.
                v.setClickable(false);
                AlphaAnimation animation=(AlphaAnimation)AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                v.startAnimation(animation);
                break;
            case R.id.sure_btn:
                // Child 0 is skipped when texts are collected, so more than one child means at
                // least one tag has been added.
                if(mContainer.getChildCount()>1){//contain frame
                    mContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    mContainer.setDrawingCacheEnabled(true);
                    // Snapshot of everything drawn in the container, tags included; this becomes
                    // the uploaded picture.
                    Bitmap mBitmap = mContainer.getDrawingCache(true);
                    // collect the quote texts while the picture uploads; whichever finishes last sends the comment
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            contentList = new JSONArray();
                            // Each tag root holds its text view as its tag, set when the tag was
                            // inflated; children without a TextView tag are ignored.
                            for (int i = 1; i < mContainer.getChildCount(); i++) {
                                Object v = mContainer.getChildAt(i).getTag();
                                if (v != null && v instanceof TextView) {
                                    contentList.put(String.valueOf(((TextView) v).getText()));
                                }
                            }
                            Log.d("QuoteEditActivity", contentList.toString());
                            checkIfReadyToSendQuote();
                        }
                    }.start();
                    // Runs while the thread collects the texts. The bitmap is turned into bytes
                    // inside this call, before the drawing cache is switched off.
                    uploadPuzzlePic(mBitmap);
                }
                else
                    Toast.makeText(this,"请至少添加一个配词",Toast.LENGTH_SHORT).show();

                break;
            case R.id.quote_choose_bubble:
                Intent intent=new Intent(this,ChooseBubbleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.quote_edit_add_commit:

                if(mCover.getTag()==null||!((GenericRequest) mCover.getTag()).isComplete()){
                    Toast.makeText(this,"图片正在加载",Toast.LENGTH_SHORT).show();
                }

                // The count is checked before adding, so the container can reach 21 children: at
                // 20 it still accepts one more, and at 21 it refuses.
                if(mContainer.getChildCount()>20){
                    Toast.makeText(this,"词条数量达到上限(20)",Toast.LENGTH_SHORT).show();
                    return;//overflow 20
                }

                // Empty input adds nothing.
                if(StringUtils.isEmpty(mEdit.getText())){
                    Toast.makeText(this,"配词不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                final View tag = View.inflate(this, R.layout.item_quote_tag, null);
                final RelativeLayout rl=(RelativeLayout)tag.findViewById(R.id.quote_bubble_rl);
                final TextView content = (TextView)tag.findViewById(R.id.quote_content);
                final ImageView bubbleImg=(ImageView)tag.findViewById(R.id.quote_bubble);
                // The root's tag points to the text view so the confirm step can read the text of
                // every tag.
                tag.setTag(content);
                content.setText(mEdit.getText());
                // Text colour follows the chosen bubble: black only for a black bubble, and white
                // otherwise, including before any bubble has been chosen.
                if("black".equals(bubbleColor))content.setTextColor(Color.BLACK);
                else content.setTextColor(Color.WHITE);
                mEdit.setText("");
                // Caps the text width at a third of the cover's width plus 100 px; a 900 px cover
                // gives 400 px, and longer text wraps.
                content.setMaxWidth((mCover.getRight()-mCover.getLeft())/3+100);
                // The 500 ms delay lets the text view lay out first, so its measured width and
                // height are known. The bubble and its container are then made 20 px wider than
                // the text, and a chosen bubble image is requested at exactly the text's size.
                content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl.getLayoutParams().width=content.getWidth()+20;
                        bubbleImg.getLayoutParams().width=content.getWidth()+20;

                        if(!"".equals(bubbleImgUrl)) {
                            Glide.with(QuoteEditActivity.this)
                                    .load(OSSURL.transferURL(bubbleImgUrl, "@" + content.getWidth() + "w_" + content.getHeight() + "h_1e_1o.png"))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(bubbleImg);
                            // With a bubble image behind it, the text's own frame background is
                            // cleared.
                            content.setBackgroundResource(R.color.transparent);
                        }

                    }
                },500);

                rl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps rotate the frame only while no bubble image is chosen, in the order
                        // L, T, R, B and back to L; any other tag value starts again at L.
                        if("".equals(bubbleImgUrl)) {
                            if (content.getTag().equals("L")) {
                                content.setTag("T");
                                content.setBackgroundResource(R.drawable.frame_quote_edit_top);
                            } else if (content.getTag().equals("T")) {
                                content.setTag("R");
                                content.setBackgroundResource(R.drawable.frame_quote_edit_right);
                            } else if (content.getTag().equals("R")) {
                                content.setTag("B");
                                content.setBackgroundResource(R.drawable.frame_quote_edit_bottom);
                            } else {
                                content.setTag("L");
                                content.setBackgroundResource(R.drawable.frame_quote_edit_left);
                            }
                        }
                    }
                });

                rl.setOnTouchListener(new View.OnTouchListener() {
                    // Gesture state for this one tag: a release within 300 ms without movement
                    // counts as a tap, and a finger held still for 600 ms shows the delete button.
                    final long LONG_PRESS_TIME=600,CLICK_TIME=300;
                    float inX,inY,dX,dY;
                    long inT,outT;
                    boolean performedLongPress=false, moved=false;
                    int vL,vR,vT,vB;
                    Runnable longPress=new Runnable() {
                        @Override
                        public void run() {
                            // Marks the gesture as a long press and stores this tag's delete
                            // button and bounds for dispatchTouchEvent. It also makes that button
                            // remove the whole tag from the container.
                            performedLongPress=true;
                            final View v=tag.findViewById(R.id.quote_delete);
                            storedDeleteTag=v;
                            storedDeleteTagBound.set(vL,vT,vR,vB);
                            v.setVisibility(View.VISIBLE);
                            v.setTag(mContainer);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                     mContainer.removeView(tag);
                                }
                            });
                        }
                    };

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Stops the parent from taking over the gesture while a tag is being
                        // dragged.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getActionMasked()){
                            case MotionEvent.ACTION_DOWN:
                                moved=false;
                                inT=System.currentTimeMillis();
                                inX=event.getRawX();inY=event.getRawY();
                                // Works out the touched view's screen bounds: raw minus local
                                // coordinates gives its left and top, and adding its width and
                                // height gives right and bottom. The top is then moved up to the
                                // bottom minus the tag's full height, so the bounds cover the
                                // whole tag.
                                vL= (int) (inX- event.getX());vR=vL+ view.getRight()- view.getLeft();vT= (int) (inY- event.getY());vB=vT+ view.getBottom()- view.getTop();vT=vB-tag.getHeight();
                                // Offset from the finger to the tag's position, so the tag follows
                                // the finger without jumping under it.
                                dX=tag.getX()-inX;dY=tag.getY()-inY;
                                performedLongPress=false;
                                view.postDelayed(longPress,LONG_PRESS_TIME);
                                return true;

                            case MotionEvent.ACTION_UP:
                                outT=System.currentTimeMillis();
                                // A quick release without movement counts as a tap and fires the
                                // click listener that rotates the frame.
                                if(!moved&&(outT-inT)<CLICK_TIME){
                                    inX=event.getRawX();inY=event.getRawY();
                                    view.performClick();
                                }

                                moved=false;
                                // Lifting the finger always cancels a pending long press.
                                if(longPress!=null)
                                    view.removeCallbacks(longPress);
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                // Movement counts once the finger has travelled more than 5 px in
                                // x and y combined: 3 px right plus 3 px down sums to 6 and
                                // counts.
                                if(!moved&&5<Math.abs(event.getRawX()-inX)+Math.abs(event.getRawY()-inY))
                                    moved=true;
                                // The tag is moved on every move event, even below the threshold;
                                // a zero duration makes the move immediate.
                                tag.animate()
                                        .x(event.getRawX() + dX)
                                        .y(event.getRawY() + dY)
                                        .setDuration(0)
                                        .start();
                                // Dragging cancels the long press, so the delete button appears
                                // only for a finger held still.
                                if(longPress!=null&&moved)
                                    view.removeCallbacks(longPress);
                                return true;

                        }
                        return false;
                    }
                });
                // Added after the existing children, so it is drawn above them.
                mContainer.addView(tag);
                tvList.add(content);
                bubbleImgList.add(bubbleImg);
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if(result!=null){
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            switch (requestCode){
                case HTTP_REQUEST_DYNC_INFO:
                    // Only the first attachment is used; its URL and pixel size set up the cover.
                    JSONObject dyncInfo = json.optJSONObject("dyncInfo");
                    JSONArray jarray = dyncInfo.optJSONArray("bsUserDyncAttachList");
                    JSONObject obj = (JSONObject) jarray.opt(0);
                    dyncAttachUrl = obj.optString("attachUrl");
                    int w = obj.optInt("picWidth");
                    int h = obj.optInt("picHeight");
                    try {
                        ViewGroup.LayoutParams params = mCover.getLayoutParams();
                        if(w>0){
                            // The height keeps the picture's aspect ratio at the cover's measured
                            // width: a 1080 px cover with an 800 by 600 picture gives 1080*600/800
                            // = 810.
                            params.height = mCover.getMeasuredWidth()*h/w;
                            mFrame.setVisibility(View.VISIBLE);
                            ImageLoaderUtil.displayImageByGlide(Glide.with(this), dyncAttachUrl, mCover, ImageLoaderUtil.Type.COVER);
                        }else {
                            // Without a positive width the cover is made square and loaded with
                            // the OLD_COVER type.
                            params.height = mCover.getMeasuredWidth();
                            mFrame.setVisibility(View.VISIBLE);
                            ImageLoaderUtil.displayImageByGlide(Glide.with(this), dyncAttachUrl, mCover, ImageLoaderUtil.Type.OLD_COVER);
                        }
                    } catch (Exception e) {
                        // Errors are printed only while the screen is still open.
                        if(!isFinishing())
                            e.printStackTrace();
                    }
                    break;
                case HTTP_REQUEST_MAKE_DYNC:
                    httpUtil.closeProgress();
                    // A state of "1" marks success. flag_send is set before onBackPressed so that
                    // it returns RESULT_OK; otherwise the server's msg is shown.
                    if("1".equals(state)){
                        flag_send = true;
                        onBackPressed();
                    }else {
                        toast(json.optString("msg"));
                    }
                    break;
            }
        } else{
            httpUtil.closeProgress(); //关闭 Dialog
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from both the text thread and the upload callback, and synchronized so that only one
     * of them can find both parts ready and send. It does nothing until the URL is non-empty and
     * at least one text exists; clearing both parts afterwards keeps a later call from sending
     * again.
     */
    private synchronized void checkIfReadyToSendQuote() {
        if (mQuoteUrl != null && !mQuoteUrl.equals("") && contentList != null && contentList.length() != 0) {
            // The comment's content is the picture URL, with the texts sent alongside it as
            // contentList.
            String url = getResources().getString(R.string.base_url_v3) + "dyncComment/doCommentList";
            JSONObject obj = new JSONObject();
            try {
                obj.put("fromUserId", loginUserId);
                obj.putOpt("toUserId", "");
                obj.put("dyncId", dyncId);
                obj.put("content", mQuoteUrl);
                obj.put("contentList",contentList);
                getHttpJSON01(url, HTTP_REQUEST_MAKE_DYNC, obj);

                mQuoteUrl = null;
                contentList = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadPuzzlePic(Bitmap bitmap){
        // An 8-character random name inside a folder for each post gives every upload its own key.
        String name = RandomUtil.getInstance().random(null, 8) + ".jpg";
        String filePath = "dyncCommentPhoto/" + dyncId + "/" + name;
        // The progress dialog stays up until the comment reply or an upload failure closes it, and
        // outside taps cannot dismiss it.
        httpUtil.initProgress();
        httpUtil.dialog.setCanceledOnTouchOutside(false);
        httpUtil.showProgress();
        PutObjectRequest put = new PutObjectRequest("meihu-bj-2", filePath, BitmapUtil.Bitmap2Bytes(bitmap));
        OSSUploader.get(this.getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                try {
                    // The public URL is the configured file base followed by the object key.
                    mQuoteUrl = getString(R.string.file_url) + request.getObjectKey();
                    Log.d("QuoteEditActivity", mQuoteUrl);
                    checkIfReadyToSendQuote();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                httpUtil.closeProgress();
                // The toast is posted through the UI handler created in initViews.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QuoteEditActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The bitmap's bytes were already taken, so the cache can be switched off here; the next
        // confirm turns it on again and builds a new snapshot.
        mContainer.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获得标签颜色后，改变标签图片颜色
        if (requestCode==3&&resultCode==RESULT_OK) {
            this.bubbleImgUrl=data.getStringExtra("bubbleImgUrl");
            // The colour name is the text between the first underscore and the last four
            // characters, so "bubble_black.png" gives "black". A URL without an underscore keeps
            // the previous colour.
            if(bubbleImgUrl.contains("_"))bubbleColor=bubbleImgUrl.substring(bubbleImgUrl.indexOf("_")+1,bubbleImgUrl.length()-4);
            // Every existing tag switches to the new bubble, sized to its text's current width and
            // height.
            for(int i=0;i<bubbleImgList.size();i++) {
                ImageView img=bubbleImgList.get(i);
                TextView tv=tvList.get(i);

                tv.setBackgroundResource(R.color.transparent);
                if("black".equals(bubbleColor))tv.setTextColor(Color.BLACK);
                else tv.setTextColor(Color.WHITE);

                Glide.with(QuoteEditActivity.this)
                        .load(OSSURL.transferURL(bubbleImgUrl, "@" + tv.getWidth() + "w_" + tv.getHeight() + "h_1e_1o.png"))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(img);
            }
        }
    }
}
