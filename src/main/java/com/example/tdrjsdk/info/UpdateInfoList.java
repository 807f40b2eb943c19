/*
 * Holds a list of update records.
 */
package com.example.tdrjsdk.info;

import java.util.ArrayList;

public class UpdateInfoList {
	public ArrayList<UpdateInfo> dataList = new ArrayList<UpdateInfoList.UpdateInfo>();
	/**
	 * Not static, so creating one needs an UpdateInfoList instance.
	 */
	public class UpdateInfo{
		public String apkUrl;
		public String verInfo;
		public String verCode;
		public String forces;
		public String updateMsg;
		public String apkSize;
		public long size;
	}
}
