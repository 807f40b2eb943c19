/*
 * Lets the user pick up to selectImageNum of an order's modified photos from a grid and returns
 * the picks to the caller. initViews reads the order and the limit, sets up the adapter and the
 * counter, then requests the photo list. onAfterHttpRequest rebuilds list from the reply and hands
 * it to the adapter. The confirm button collects the checked entries and, if they fit the limit,
 * finishes with result code 301 and the picks in the "list" extra. A 201 result for request 200
 * replaces list with the returned one and refreshes the grid and the counter.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.PhotoGridAdapter;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.info.PhotoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageChooseActivity extends BaseActivity {
    /**
     * There are two separate request-code spaces: 100 tags the HTTP call answered in
     * onAfterHttpRequest, and 200 tags an activity result checked in onActivityResult.
     */
    static final Integer HTTP_REQ_USER_PHOTOS = 100;
    static final Integer INTENT_REQ_PHOTO_VIEW = 200;

    OrderInfo orderInfo;

    GridView photoGridView;
    TextView photoGridViewPageTV;

    PhotoGridAdapter photoGridAdapter;
    /**
     * Shared by the adapter, the counter and the confirm button; the isChecked flags of its
     * entries are the selection state.
     */
    ArrayList<PhotoInfo> list = new ArrayList<>();

    Integer selectImageNum;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.photo_grid_view_sure:
                ArrayList<PhotoInfo> list_return = new ArrayList<>();
                for (PhotoInfo photoInfo : list) {
                    if(photoInfo.isChecked()){
                        list_return.add(photoInfo);
                    }
                }
                // When more than selectImageNum photos are checked, nothing happens and the screen
                // stays open.
                if(list_return == null || list_return.size() <= selectImageNum){
                    Intent intent = getIntent();
                    intent.putExtra("list", list_return);
                    // Code 301 is what ModelChooseActivity checks before reading the "list" extra;
                    // the caller's own intent is reused to carry the picks.
                    setResult(301, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
        // Defaults to 1 when the caller gives no limit.
        selectImageNum = intent.getIntExtra("selectImageNum", 1);

        photoGridView = (GridView) findViewById(R.id.photo_grid_view);
        photoGridViewPageTV = (TextView) findViewById(R.id.photo_grid_view_page_text);
        // Set before the request returns, so it starts as "0/" plus the limit, since list is still
        // empty.
        photoGridViewPageTV.setText(getSelectNum());

        photoGridAdapter = new PhotoGridAdapter(this);
        photoGridAdapter.setSelectImageNum(selectImageNum);
        photoGridView.setAdapter(photoGridAdapter);

        getUserPhotos();
    }

    public void getUserPhotos(){
        String Url = getResources().getString(R.string.base_url) + "selectImage/qryAllUserModifiedPhoto";
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderInfo.getOrderId());
            json.put("pageNo", 0);
            // Page 0 with a page size of 1000 fetches the order's photos in a single request.
            json.put("pageSize", 1000);
            getHttpJSON01(Url, HTTP_REQ_USER_PHOTOS, json);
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
                final String msg = json.optString("msg");
                if (state.equals("1")) {
                    JSONArray imageArray = json.optJSONArray("photoList");
                    // Cleared first, so a repeated reply replaces the entries rather than
                    // appending to them; a missing photoList leaves an empty grid.
                    list.clear();
                    for (int i = 0; (imageArray != null) && i < imageArray.length(); i++) {
                        JSONObject obj = imageArray.optJSONObject(i);
                        PhotoInfo photoInfo = new PhotoInfo();
                        // Each entry's id and URL come from the photo's last modified image.
                        photoInfo.setId(obj.optString("lastModifyImgId"));
                        photoInfo.setRealpath(obj.optString("lastModifyImgUrl"));
                        list.add(photoInfo);
                    }
                    photoGridAdapter.setListObj(list);
                    photoGridAdapter.notifyDataSetChanged();
                } else {
                    toast(msg);
                }
            } else {
                toast("快递小哥把数据包丢啦，请重试！");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == INTENT_REQ_PHOTO_VIEW && resultCode == 201){
            ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) data.getSerializableExtra("list");
            // The returned list replaces the field, so later counts and the confirm button use its
            // checked flags.
            this.list = list;
            photoGridAdapter.setListObj(list);
            photoGridAdapter.notifyDataSetChanged();

            photoGridViewPageTV.setText(getSelectNum());
        }
    }

    /**
     * Counts the checked entries against the limit: with 2 checked and a limit of 3 it returns
     * "2/3", and a null list gives "0/" plus the limit.
     */
    public String getSelectNum(){
        String s;
        if(list == null){
            s = "0" + "/" + selectImageNum;
        }else {
            int selectNum = 0;
            for (PhotoInfo photoInfo : list) {
                if(photoInfo.isChecked()) selectNum++;
            }
            s = selectNum + "/" + selectImageNum;
        }
        return s;
    }
}
