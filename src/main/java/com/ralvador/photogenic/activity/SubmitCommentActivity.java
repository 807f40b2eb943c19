/*
 * Collects four star ratings, a review of at least 15 characters and up to four images for one
 * order, then posts them as JSON. The order comes in as the "orderInfo" extra, and rating changes
 * and submitComment fill one shared CommentAddInfo. The image grid list holds entries with isAdd()
 * true for images and, while there is room, one trailing entry with isAdd() false that acts as the
 * add button. That button opens a popup that picks portrait photos through ImageChooseActivity
 * (request 300) or a cropped gallery image (request 13); the gallery image is uploaded to OSS and
 * its key is passed back through the handler. On a successful reply, orderShootRate decides
 * whether to open ModelChooseActivity or just close.
 */
package com.ralvador.photogenic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.util.BitmapUtil;
import com.example.tdrjsdk.util.RandomUtil;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.CommentImageGridViewAdapter;
import com.ralvador.photogenic.info.CommentAddInfo;
import com.ralvador.photogenic.info.CommentImageInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.info.PhotoInfo;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.oss.OnCmplUploadListener;
import com.ralvador.photogenic.view.CommentImageGridView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论界面
 */
public class SubmitCommentActivity extends BaseActivity implements
    RatingBar.OnRatingBarChangeListener {

  /**
   * Request code given to getHttpJSON01 and matched in onAfterHttpRequest to recognise the submit
   * reply.
   */
  static final Integer HTTP_REQ_SUBMIT_COMMENT = 100;

  OrderInfo orderInfo;
  EditText commentContentET;
  RatingBar shoushiRatingBar, paisheRatingBar, xiupianRatingBar, huazhuangRatingBar;
  CommentImageGridView commentImageGridView;
  CommentImageGridViewAdapter adapter;
  /**
   * Grid rows: isAdd() true entries carry an image URL or path, and while fewer than four images
   * exist a final isAdd() false entry serves as the add slot.
   */
  ArrayList<CommentImageInfo> list;
  /**
   * Created on the activity's thread, so the upload callback posts here and the list and adapter
   * are changed on that thread; what 1 carries the uploaded object key in obj.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          list = adapter.getListObj();
          if (null == list) {
            return;
          }

          // Skipped only when the list already has three or more items and ends with an image,
          // meaning all four image places are used.
          if (list.size() < 3 || !list.get(list.size() - 1).isAdd()) {
            CommentImageInfo item;
            // Drops the trailing add slot so the new image takes its position.
            list.remove(list.size() - 1);

            item = new CommentImageInfo();
            item.setImageUrl((String) msg.obj);
            // 有图片的item默认都需要置为true
            item.setAdd(true);
            list.add(item);

            // Example: with two images, removing the slot and adding one gives 3 items, so a new
            // slot follows; with three images the result is 4 and no slot is added.
            if (list.size() < 4) {
              // 说明需要尾部还需要多出一项
              item = new CommentImageInfo();
              list.add(item);
            }
            adapter.notifyDataSetChanged();
          }
          break;
      }
    }
  };

  /**
   * Request body shared by the rating callbacks and submitComment; initViews sets its orderId
   * first.
   */
  CommentAddInfo commentAddInfo = new CommentAddInfo();

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.submit_comment_btn: // 提交评论
        // Each of the four scores must be set and nonzero, so every bar has to be touched with at
        // least one full star.
        if (commentAddInfo.getScoreMakeup() == null || commentAddInfo.getScoreMakeup() == 0
            || commentAddInfo.getScoreOntime() == null || commentAddInfo.getScoreOntime() == 0
            || commentAddInfo.getScoreRetouch() == null || commentAddInfo.getScoreRetouch() == 0
            || commentAddInfo.getScoreShoot() == null || commentAddInfo.getScoreShoot() == 0) {
          toast("请点击五角星进行打分哦！");
          break;
        }
        // length() counts UTF-16 chars, so 15 Chinese characters are enough.
        if (commentContentET.getText().toString().length() < 15) {
          toast("多给摄影师点评价吧，至少15字！");
          break;
        }

        submitComment();
        break;
    }
  }

  @Override
  public int setContentViewId() {
    return R.layout.activity_submit_comment;
  }

  @Override
  public void initViews() {
    // Requires the "orderInfo" extra; without it getOrderId is called on null and throws.
    orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
    commentAddInfo.setOrderId(orderInfo.getOrderId());

    commentImageGridView = (CommentImageGridView) findViewById(R.id.comment_image_grid_view);
    commentContentET = (EditText) findViewById(R.id.comment_content_text);
    shoushiRatingBar = (RatingBar) findViewById(R.id.shoushi_ratingbar);
    paisheRatingBar = (RatingBar) findViewById(R.id.paishe_ratingbar);
    xiupianRatingBar = (RatingBar) findViewById(R.id.xiupain_ratingbar);
    huazhuangRatingBar = (RatingBar) findViewById(R.id.huazhuang_ratingbar);
    shoushiRatingBar.setOnRatingBarChangeListener(this);
    paisheRatingBar.setOnRatingBarChangeListener(this);
    xiupianRatingBar.setOnRatingBarChangeListener(this);
    huazhuangRatingBar.setOnRatingBarChangeListener(this);

    // Starts with only the add slot, so the grid shows a single add cell.
    list = new ArrayList<CommentImageInfo>();
    list.add(new CommentImageInfo());
    adapter = new CommentImageGridViewAdapter(this);
    adapter.setListObj(list);
    commentImageGridView.setAdapter(adapter);
    commentImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adatper, View view, int position, long id) {
        CommentImageInfo imageInfo = (CommentImageInfo) adatper.getAdapter().getItem(position);
        // Only the add slot opens the picker popup; tapping an existing image does nothing.
        if (!imageInfo.isAdd()) {
          getChangeTouxiangPopwindow(view);
        }
      }
    });
  }

  @Override
  public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    // The cast truncates, e.g. 3.5 stars becomes 3, and half a star becomes 0, which the check in
    // onClick rejects.
    int value = (int) rating;
    switch (ratingBar.getId()) {
      case R.id.shoushi_ratingbar:
        // shoushi sets the on-time score, paishe the shoot score, xiupain the retouch score and
        // huazhuang the makeup score.
        commentAddInfo.setScoreOntime(value);
        break;
      case R.id.paishe_ratingbar:
        commentAddInfo.setScoreShoot(value);
        break;
      case R.id.xiupain_ratingbar:
        commentAddInfo.setScoreRetouch(value);
        break;
      case R.id.huazhuang_ratingbar:
        commentAddInfo.setScoreMakeup(value);
        break;
    }
  }

  /**
   * 选择评论图片的弹窗
   */
  private void getChangeTouxiangPopwindow(View v) {
    // 加载popwindow的布局文件
    View view = LayoutInflater.from(this).inflate(R.layout.popwindow_changetouxiang, null);

    // 通过view对象获取pop所以的控件
    TextView paizhao_tv = (TextView) view.findViewById(R.id.paizhao_tv_pwctx);
    paizhao_tv.setText("我的写真");
    TextView xiangce_tv = (TextView) view.findViewById(R.id.xiangce_tv_pwctx);
    TextView quxiao_tv = (TextView) view.findViewById(R.id.quxiao_tv_popctx);

    final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, true);

    // Dims the activity to half alpha while the popup is shown; each of the three buttons sets
    // alpha back to 1 before dismissing.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = 0.5f;
    getWindow().setAttributes(lp);

    popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);

    paizhao_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        popupWindow.dismiss();

        Intent intent = new Intent(SubmitCommentActivity.this, ImageChooseActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        // Counts images already in the grid; 4 minus that is how many ImageChooseActivity may
        // return, e.g. one image gives 3.
        int num = 0;
        for (CommentImageInfo item : list) {
          if (item.isAdd()) {
            num++;
          }
        }
        intent.putExtra("selectImageNum", (4 - num));
        startActivityForResult(intent, 300);
      }
    });

    xiangce_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doPickPhotoFromGallery();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        popupWindow.dismiss();
      }
    });

    quxiao_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        popupWindow.dismiss();
      }
    });
  }

  /**
   * 从相册选择图片并裁剪
   */
  private void doPickPhotoFromGallery() {
    // Requests a 1:1 crop at 80x80, with return-data asking for the bitmap in the "data" extra
    // read by case 13 of onActivityResult.
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");// 相片类型
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1); // 裁剪时是否保留图片的比例，这里的比例是1:1
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 80); // 裁剪后的图片Size
    intent.putExtra("outputY", 80); // 裁剪后的图片Size
    intent.putExtra("return-data", true);
    startActivityForResult(intent, 13);
  }

  /**
   * 处理相册选图和写真选图的结果
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 13: // 从相册中选择
        if (data != null && data.getExtras() != null) {
          // Case 13 reads the cropped bitmap and uploads it as a JPEG-named object.
          Bitmap camera_photo = (Bitmap) data.getExtras().get("data");

          MySharedPreferencesUtil mySharedPreferencesUtil = new MySharedPreferencesUtil(this);
          // The stored customer supplies the user id used in the object key.
          CustomerInfo customerInfo = mySharedPreferencesUtil.getObject("customerInfo",
              CustomerInfo.class);

          // 上传图片
          byte[] headImg = BitmapUtil.Bitmap2Bytes(camera_photo);
          // Key shape is sjavatar/<userId>/<uuid>.jpg; the UUID keeps each upload's key distinct.
          String fileName =
              "sjavatar/" + customerInfo.getUserId() + "/" + RandomUtil.getUUID() + ".jpg";
          OSSUploader ossUploader = OSSUploader.getInstance(this);
          // Success only forwards the key to the handler; onProgress and onFailure are empty, so a
          // failed upload leaves the grid unchanged.
          ossUploader.asyncUpload(this, headImg, fileName, new OnCmplUploadListener() {
            @Override
            public void cmplUpload(Context context, Integer resultCode, String fileName) {
              Message msg = handler.obtainMessage();
              // The object key, not a full URL, becomes the new item's image URL.
              msg.obj = fileName;
              msg.what = 1;
              handler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize, int position) {}

            @Override
            public void onFailure(String objectKey, OSSException ossException, int position) {}
          });
        }
        break;
      case 300:
        if (data != null) {
          Serializable serializableExtra = data.getSerializableExtra("list");
          if (serializableExtra != null) {
            ArrayList<PhotoInfo> chooseList = (ArrayList<PhotoInfo>) serializableExtra;
            // Removes the add slot, appends one image per chosen photo using its real path, then
            // re-adds the slot if fewer than four items; e.g. one image plus two chosen gives
            // three images and a slot.
            list.remove(list.size() - 1);
            for (PhotoInfo info : chooseList) {
              CommentImageInfo item = new CommentImageInfo();
              item.setAdd(true);
              item.setImageUrl(info.getRealpath());
              list.add(item);
            }
            if (list.size() < 4) {
              list.add(new CommentImageInfo());
            }
            adapter.notifyDataSetChanged();
          }
        }
        break;
    }
  }

  /**
   * Copies the text, gathers URLs of image entries only (the slot is skipped), serializes the body
   * with Gson and posts it to base_url + "comment/addUserComment"; the reply arrives in
   * onAfterHttpRequest.
   */
  public void submitComment() {
    commentAddInfo.setContent(commentContentET.getText().toString());

    ArrayList<String> urlList = new ArrayList<String>();
    for (CommentImageInfo item : adapter.getListObj()) {
      if (item.isAdd()) {
        urlList.add(item.getImageUrl());
      }
    }
    commentAddInfo.setPicList(urlList);

    final String Url = getResources().getString(R.string.base_url) + "comment/addUserComment";
    Gson gson = new Gson();
    getHttpJSON01(Url, HTTP_REQ_SUBMIT_COMMENT, gson.toJson(commentAddInfo).toString());

  }

  @Override
  public void onAfterHttpRequest(int requestCode, Object resultObj) {
    super.onAfterHttpRequest(requestCode, resultObj);
    if (resultObj != null) {
      if (requestCode == HTTP_REQ_SUBMIT_COMMENT) {

        JSONObject resultsObj = (JSONObject) resultObj;
        String state = resultsObj.optString("state");
        String msg = resultsObj.optString("msg");
        // State "1" means the comment was accepted; other states show nothing.
        if (state.equals("1")) {
          // 评论成功
          Integer orderShootRate = resultsObj.optInt("orderShootRate");
          toast("小镜子收到了您的评价，感谢支持！");
          // 5 closes this screen and opens ModelChooseActivity with the same order, 6 just closes,
          // and any other value keeps the screen open after the toast.
          if (orderShootRate == 5) {
            finish();
            Intent intent = new Intent(this, ModelChooseActivity.class);
            intent.putExtra("orderInfo", orderInfo);
            startActivity(intent);
          } else if (orderShootRate == 6) {
            finish();
          }
        }
      }
    }
  }

}
