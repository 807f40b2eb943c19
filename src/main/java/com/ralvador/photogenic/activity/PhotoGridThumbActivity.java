/*
 * Shows an order's photos in a grid and lets the user submit exactly the number of picks the
 * server allows. initViews reads the OrderInfo extra, requests the order's photo list and builds
 * the confirmation dialog. The response stores the pick limit in selectImageNum and fills list. A
 * tap opens PhotoViewActivity with the whole list, and a 201 result replaces list with the one it
 * returns. Confirming the dialog runs submitSelectPhotos, which checks the count and posts the
 * checked ids.
 */
package com.ralvador.photogenic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.PhotoGridAdapter;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.info.PhotoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGridThumbActivity extends BaseActivity {

    static final Integer HTTP_REQ_USER_PHOTOS = 0x64;
    /**
     * HTTP_REQ_SUBMIT_PHOTOS and INTENT_REQ_PHOTO_VIEW share a value but never clash: one is
     * matched in onAfterHttpRequest, the other in onActivityResult.
     */
    static final Integer HTTP_REQ_SUBMIT_PHOTOS = 0xc8;
    static final Integer INTENT_REQ_PHOTO_VIEW = 0xc8;

    OrderInfo orderInfo;
    PhotoGridAdapter photoGridAdapter;

    GridView photoGridView;
    TextView photoGridViewPageTV;

    /**
     * Photos in grid order; the adapter, the counter and the submit step all work from it, and a
     * viewer result swaps in a new list.
     */
    ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();

    /**
     * Exact number of photos to submit, as sent by the server; null until the photo list response
     * arrives.
     */
    Integer selectImageNum;

    AlertDialog.Builder builder = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            // builder is created in initViews, so this depends on initViews having run; the
            // dialog's positive button starts the submit.
            case R.id.photo_grid_view_sure:
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    public void initViews() {
        orderInfo = (OrderInfo) this.getIntent().getSerializableExtra("orderInfo");

        photoGridView = (GridView) findViewById(R.id.photo_grid_view);
        photoGridViewPageTV = (TextView) findViewById(R.id.photo_grid_view_page_text);

        photoGridAdapter = new PhotoGridAdapter(PhotoGridThumbActivity.this);
        photoGridView.setAdapter(photoGridAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intentPhotoView = new Intent(PhotoGridThumbActivity.this, PhotoViewActivity.class);

                // The viewer gets the whole list, the tapped index and the limit; its changes come
                // back only through onActivityResult.
                intentPhotoView.putExtra("list", list);
                intentPhotoView.putExtra("currentItem", position);
                intentPhotoView.putExtra("selectImageNum", selectImageNum);
                PhotoGridThumbActivity.this.startActivityForResult(intentPhotoView, INTENT_REQ_PHOTO_VIEW);

            }
        });

        getUserPhotos();

        //构造对话框
        builder = new AlertDialog.Builder(PhotoGridThumbActivity.this);
        builder.setMessage("温馨提示：\n1.请确认您的选片，确认选片后不可更改\n2.本次所选照片将提交精修，精修过程中对精修片不满意可重复返修\n3.感谢您对小镜的支持~");
        builder.setTitle("提交确认");
        //设定“确定”按钮的监听  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSelectPhotos();
                        dialog.dismiss();
                    }
                }
        );

    }

    /**
     * get the photos by orderInfo
     */
    public void getUserPhotos() {
        String Url = getResources().getString(R.string.base_url) + "userImage/list";
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderInfo.getOrderId());
            // Page 0 with size 1000 asks for the order's photos in a single page.
            json.put("pageNo", 0);
            json.put("pageSize", 1000);
            this.getHttpJSON01(Url, HTTP_REQ_USER_PHOTOS, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交选择的照片
     */
    public void submitSelectPhotos() {
        // The limit arrives with the photo list; nothing is sent before it.
        if (selectImageNum == null) {
            return;
        }
        JSONArray array = new JSONArray();
        // Collects the ids of checked photos in list order.
        for (PhotoInfo info : list) {
            if (info.isChecked()) {
                array.put(info.getId());
            }
        }

        // The count must equal the limit exactly: with limit 5, four checked photos show the
        // need-5 toast and six show the at-most-5 toast; only five go on to the request.
        if (array.length() > selectImageNum) {
            toast("最多选择" + selectImageNum + "张！");
            return;
        } else if (array.length() < selectImageNum) {
            toast("需要选择" + selectImageNum + "张！");
            return;
        }

        String Url = getResources().getString(R.string.base_url) + "userImage/completeSelect";
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderInfo.getOrderId());
            json.put("imageList", array);
            this.getHttpJSON01(Url, HTTP_REQ_SUBMIT_PHOTOS, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == HTTP_REQ_USER_PHOTOS) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    JSONArray imageArray = json.optJSONArray("userImageList");
                    // optInt gives 0 when the key is missing, which would make zero checked photos
                    // the only count submitSelectPhotos accepts.
                    selectImageNum = json.optInt("selectImageNum");
                    photoGridAdapter.setSelectImageNum(selectImageNum);
                    // The list is cleared and refilled in place, so earlier picks are dropped on
                    // each load.
                    list.clear();
                    // A missing userImageList leaves the list empty; Gson maps each entry to a
                    // PhotoInfo from its JSON text.
                    for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                        JSONObject obj = imageArray.optJSONObject(i);
                        list.add(new Gson().fromJson(obj.toString(), PhotoInfo.class));
                    }
                    photoGridAdapter.setListObj(list);
                    photoGridAdapter.notifyDataSetChanged();
                    photoGridViewPageTV.setText(getSelectNum());
                } else {
                    toast(msg);
                }
            } else {
                toast("快递小哥把数据包丢啦，请重试！");
            }
        } else if (requestCode == HTTP_REQ_SUBMIT_PHOTOS) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                // Only state "1" is acted on: a success toast, then the screen closes.
                if (state.equals("1")) {
                    toast("提交成功！");
                    this.finish();
                }
            } else {
                toast("数据包在天X港被炸毁了，请重试！");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 201 from the viewer carries its edited list; any other result leaves the
        // grid as it was.
        if (requestCode == INTENT_REQ_PHOTO_VIEW && resultCode == 201) {
            ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) data.getSerializableExtra("list");
            this.list = list;

            photoGridAdapter.setListObj(list);
            photoGridAdapter.notifyDataSetChanged();
            photoGridViewPageTV.setText(getSelectNum());
        }
    }

    /**
     * Builds the counter as checked/limit, e.g. 3 checked photos with a limit of 5 give 3/5.
     */
    public String getSelectNum() {
        if (list == null) {
            return "0/" + selectImageNum;
        } else {
            int selectNum = 0;
            for (PhotoInfo info : list) {
                if (info.isChecked()) {
                    selectNum += 1;
                }
            }

            return selectNum + "/" + selectImageNum;
        }
    }


}
