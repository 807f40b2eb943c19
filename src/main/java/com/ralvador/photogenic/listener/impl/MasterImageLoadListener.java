/*
 * Pages a photographer's portrait images from the server for the gallery. loadMoreData turns the
 * count already shown into a page number and posts a JSON request through the hosting
 * GalleryActivity, and resolveData turns the JSON reply into ImageInfo items. The photographer id
 * is read once from the activity's intent at construction, so the context passed in must be a
 * GalleryActivity.
 */
package com.ralvador.photogenic.listener.impl;

import android.content.Context;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.GalleryActivity;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.listener.GalleryLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterImageLoadListener implements GalleryLoadListener{
	
	/**
	 * Fixed page size, sent with every request and used to derive the page number.
	 */
	static final int pageSize = 9;
	Context context;
	String photographerId;
	
	public MasterImageLoadListener(Context context){
		this.context = context;
		photographerId = ((GalleryActivity)context).getIntent().getStringExtra("photographerId");
	}
	
	@Override
	public void loadMoreData(int wantCount, int requestCode) {
		// pageNo is wantCount divided by pageSize, rounded up: 0 gives 0, 18 gives 2 and 19 gives
		// 3.
		int pageNo = 0;
		if (wantCount == 0) {
			pageNo = 0;
		} else {
			if (wantCount % pageSize == 0) {
				pageNo = wantCount / pageSize;
			} else {
				pageNo = wantCount / pageSize + 1;
			}
		}
		String Url = context.getResources().getString(R.string.base_url)+"photographer/portraitImage";
		JSONObject json = new JSONObject();
		// A JSONException from put is only logged, and the request is then not sent.
		try {
			json.put("photographerId", photographerId);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			((GalleryActivity) context).getHttpJSON01(Url, requestCode, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<ImageInfo> resolveData(Object obj) {
		// Stays null unless state is "1", so callers get null on failure and a possibly empty list
		// on success.
		List<ImageInfo> imageList=null;
		JSONObject json = (JSONObject)obj;
		String state = json.optString("state");
		String msg = json.optString("msg");
		if(state.equals("1")){
			imageList = new ArrayList<ImageInfo>();
			JSONArray jsonArray = json.optJSONArray("portraitImgList");
			// A missing portraitImgList yields an empty list, and each array element is taken as
			// an image URL string.
			for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
				String imgUrl = jsonArray.optString(i);
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.setImgUrl(imgUrl);
				imageList.add(imageInfo);
			}
		}
		return imageList;
	}
}
