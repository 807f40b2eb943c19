/*
 * Builds a three-level province, city and county list from the bundled usj_area.json asset. The
 * constructor reads the asset into a JSONObject, walks it into AreaInfo objects whose sub-lists
 * hold the next level, and then drops the parsed JSON. initJsonData must run before initDataList,
 * which reads mJsonObj. A JSONException while walking is only logged, leaving whatever was added
 * so far in the list.
 */
package com.ralvador.photogenic.view;

import android.content.Context;

import com.ralvador.photogenic.info.AreaInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaData {
	
	/**
	 * Parsed asset content; set to null once the AreaInfo tree is built.
	 */
	private JSONObject mJsonObj;
	List<AreaInfo> areaInfoList = new ArrayList<AreaInfo>();
	Context context;
	
	public AreaData(Context context){
		try{
			this.context = context;
			initJsonData();
			initDataList();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	private void initJsonData() {
		try {
			// Bytes are collected whole and decoded as UTF-8 only at the end, so multi-byte
			// characters split across 1024-byte reads are not broken.
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			InputStream is = context.getAssets().open("usj_area.json");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				sb.write(buf, 0, len);
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString("utf-8"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expected shape: the root key 中华人民共和国 holds items, which maps each province name to an object
	 * with areaCode and items. Each city has the same shape, and a county is a plain name-to-code
	 * string. Any missing key raises JSONException.
	 */
	private void initDataList() throws JSONException {
		JSONObject nation = mJsonObj.getJSONObject("中华人民共和国");
		JSONObject nationItems = nation.getJSONObject("items");
		Iterator<String> provinceNames = nationItems.keys();
		while(provinceNames.hasNext()){
			String provinceName = provinceNames.next();
			JSONObject tmpProvince = nationItems.getJSONObject(provinceName);
			AreaInfo provinceAreaInfo = new AreaInfo();
			provinceAreaInfo.setAreaCode(tmpProvince.getString("areaCode"));
			provinceAreaInfo.setAreaName(provinceName);
			areaInfoList.add(provinceAreaInfo);
			
			JSONObject cityItems = tmpProvince.getJSONObject("items");
			Iterator<String> cityNames = cityItems.keys();
			while(cityNames.hasNext()){
				String cityName = cityNames.next();
				JSONObject tmpCity = cityItems.getJSONObject(cityName);
				AreaInfo cityAreaInfo = new AreaInfo();
				cityAreaInfo.setAreaCode(tmpCity.getString("areaCode"));
				cityAreaInfo.setAreaName(cityName);
				provinceAreaInfo.getSubList().add(cityAreaInfo);
				
				JSONObject countyItems = tmpCity.getJSONObject("items");
				Iterator<String> countyNames = countyItems.keys();
				while(countyNames.hasNext()){
					String countyName = countyNames.next();
					// Counties are leaves, so they are added without children of their own.
					String countyCode = countyItems.getString(countyName);
					AreaInfo countyInfo = new AreaInfo();
					countyInfo.setAreaCode(countyCode);
					countyInfo.setAreaName(countyName);
					cityAreaInfo.getSubList().add(countyInfo);
				}
			}
		}
		mJsonObj = null;
	}
	public List<AreaInfo> getAreaInfoList() {
		return areaInfoList;
	}
	/**
	 * Replaces the list outright; it is not merged with the tree built at construction.
	 */
	public void setAreaInfoList(List<AreaInfo> areaInfoList) {
		this.areaInfoList = areaInfoList;
	}
	
}
