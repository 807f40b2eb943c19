/*
 * Lets the user confirm the retouched images of an order and submit a verdict for each. It fetches
 * the modified images for the order and opens the photo viewer with the whole list and the tapped
 * position. When the viewer returns result code 201, its list replaces the current one. Submit
 * refuses to send while any image still has status 1; otherwise it posts each image's id, status
 * and remark. After a successful submit the page closes, opening the comment page only when no
 * image had status 3.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.SelectImageItemAdapter;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.info.SelectImageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认修图页面
 */
public class ConfirmSelectImageActivity extends BaseActivity{

	ListView selectImageLV;
	SelectImageItemAdapter selectImageItemAdapter;
	
	/**
	 * Read from the intent in initViews. Its order id keys both requests.
	 */
	OrderInfo orderInfo;
	
	static final Integer HTTP_REQ_SELECT_IMAGE = 100;
	static final Integer HTTP_REQ_SUBMIT_IMAGE = 101;
	/**
	 * Request code for the photo viewer, checked in onActivityResult.
	 */
	static final Integer REQ_INTENT_PHOTO_VIEW = 200;
	
	/**
	 * This stays true only while no submitted image has status 3. It decides whether the comment
	 * page opens after submit. Each submit attempt starts it at true again.
	 */
	boolean flag = true;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.photo_view_sure_btn:
				submitSelectImage();
				break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_confirm_select_image;
	}

	@Override
	public void initViews() {
		orderInfo = (OrderInfo)getIntent().getSerializableExtra("orderInfo");
		selectImageLV = ((ListView)findViewById(R.id.select_image_list));
		selectImageItemAdapter = new SelectImageItemAdapter(this);
		selectImageLV.setAdapter(selectImageItemAdapter);
		selectImageLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectImageInfo selectImageInfo = (SelectImageInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ConfirmSelectImageActivity.this, SelectImagePhotoViewActivity.class);
				// The viewer receives the adapter's full list, and its edits come back as a whole
				// list through onActivityResult.
				intent.putExtra("list", selectImageItemAdapter.getListObj());
				intent.putExtra("currentItem", position);
				startActivityForResult(intent, REQ_INTENT_PHOTO_VIEW );
			}
		});
		
		getSelectImageList();
	}
	
	public void getSelectImageList(){
		String Url = getResources().getString(R.string.base_url) + "selectImage/modifiedImageList";
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderInfo.getOrderId());
			getHttpJSON01(Url, HTTP_REQ_SELECT_IMAGE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void submitSelectImage(){
		// Reset first, so a status 3 seen in an earlier attempt does not carry over.
		flag = true;
		String Url = getResources().getString(R.string.base_url) + "selectImage/updateUserConfirmPhoto";
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderInfo.getOrderId());
			JSONArray array = new JSONArray();
			for(SelectImageInfo selectImageInfo : selectImageItemAdapter.getListObj()){
				// A single image at status 1 stops the submit before any request is sent, even if
				// other images were already added to the array.
				if(selectImageInfo.getStatus() == 1){
					toast("还有照片没有确认哦！");
					return;
				}
				if(flag && selectImageInfo.getStatus() == 3)
					flag = false;
				JSONObject jsonObject = new JSONObject();
				// Each entry carries the last modified image id along with the status and remark.
				jsonObject.put("imgId", selectImageInfo.getLastModifyImgId());
				jsonObject.put("status",selectImageInfo.getStatus());
				jsonObject.put("remark",selectImageInfo.getRemark());
				array.put(jsonObject);
			}
			json.put("imgList", array);
			getHttpJSON01(Url, HTTP_REQ_SUBMIT_IMAGE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if(requestCode == HTTP_REQ_SELECT_IMAGE){
			if(result!=null){
				JSONObject json=(JSONObject) result;
				String state=json.optString("state");
				String msg = json.optString("msg");
				if(state.equals("1")){
					JSONArray imgArray = json.optJSONArray("imgList");
					initSelectImageList(imgArray);
				}else{
					toast(msg);
				}
			}
		}else if(requestCode == HTTP_REQ_SUBMIT_IMAGE){
			if(result!=null){
				JSONObject json=(JSONObject) result;
				String state=json.optString("state");
				String msg = json.optString("msg");
				if(state.equals("1")){
					toast("提交成功！");
					// flag still holds the value set by the submit that produced this response.
					if(flag){
						// The activity finishes in both branches. Only when no image had status 3
						// does the comment page open for the same order.
						finish();
						Intent intent = new Intent(this,SubmitCommentActivity.class);
						intent.putExtra("orderInfo", orderInfo);
						startActivity(intent);
					}else{
						 finish();
					}
				}else{
					toast(msg);
				}
			}else{
				toast("服务器没有回答，换个姿势试试吧！");
			}
		}
	}
	
	public void initSelectImageList(JSONArray imgArray){
		ArrayList<SelectImageInfo>  selectImageInfoArrayList = new ArrayList<SelectImageInfo>();
		// A null array leaves an empty list, which clears the view.
		for(int i=0; imgArray!=null&&i<imgArray.length();i++){
			SelectImageInfo selectImageInfo = new Gson().fromJson(imgArray.optJSONObject(i).toString(), SelectImageInfo.class);
			selectImageInfoArrayList.add(selectImageInfo);
		}
		selectImageItemAdapter.setListObj(selectImageInfoArrayList);
		selectImageItemAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 201 from the viewer replaces the list. Any other return keeps the
		// current statuses.
		if(requestCode == REQ_INTENT_PHOTO_VIEW && resultCode == 201){
			ArrayList<SelectImageInfo> list = (ArrayList<SelectImageInfo>) data.getSerializableExtra("list");
			selectImageItemAdapter.setListObj(list);
			selectImageItemAdapter.notifyDataSetChanged();
		}
	}
}
