package com.example.tdrjsdk.info;

import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;

public class BrowserInfo {
	public String packageName;
	public String activityName;
	public ArrayList<AppParam> paramList = new ArrayList<BrowserInfo.AppParam>();
	public String apkUrl;
	public String datatype;
	public String url;
	public String action;
	@SuppressWarnings("unchecked")
	public String getStr(String key) {
		if (key != null) {
			for (int i = 0; i < this.paramList.size(); i++) {
				if (key.equals(this.paramList.get(i).key)) {
					return "" + this.paramList.get(i).value;
				}
			}
		}
		return null;
	}

	private void init(String str) {
		if (str == null) {
			return;
		}
		try {

			str = str.substring("go://".length());
			// 构造参数
			if (str.contains("?")) {
				// 解析包名，有Activity
				packageName = str.substring(0, str.indexOf("?"));
				if (packageName.contains(":")) {
					activityName = packageName.substring(packageName.indexOf(":") + 1);
					packageName = packageName.substring(0, packageName.indexOf(":"));
				}
				String allParam = str.substring(str.indexOf("?") + 1);
				String[] strs = allParam.split("[&]");
				for (int i = 0; i < strs.length; i++) {
					if (strs[i] == null) {
						continue;
					}
					// Only the text between the first and any second '=' is kept, so k=a=b stores
					// a; k= stores an empty string and a bare k is skipped. Keys are trimmed but
					// not decoded.
					String[] sps = strs[i].split("[=]");
					if (sps.length > 1) {
						if(sps[1].length()>0){
							putParam(sps[0].trim(), URLDecoder.decode(sps[1].trim(),"utf-8"));
						}
					} else {
						if (strs[i].endsWith("=")) {
							putParam(sps[0].trim(), "");
						}
						continue;
					}

				}
				action = getStr("action");
				datatype = getStr("datatype");
				apkUrl = getStr("apkUrl");
				url = getStr("dataurl");
			} else {
				packageName = str;
				if (packageName.contains(":")) {
					activityName = packageName.substring(packageName.indexOf(":") + 1);
					packageName = packageName.substring(0, packageName.indexOf(":"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public BrowserInfo(String str) {
		init(str);
	}

	/**
	 * Each value is written as a String both as an extra and into the bundle, which is then merged
	 * into the intent as well; a null bundle is replaced by a new one, and a passed bundle is
	 * changed.
	 */
	public void initParams(Intent intent,Bundle bundle) {
		if(this.paramList!=null){
			if(bundle==null){
				bundle = new Bundle();
			}
			int size = this.paramList.size();
			for (int i = 0; i < size; i++) {
				AppParam paramType = this.paramList.get(i);
				intent.putExtra(paramType.key, "" + paramType.value);
				bundle.putString(paramType.key, "" + paramType.value);
			}
			intent.putExtras(bundle);
		}
	}

	/**
	 * className records the boxed type name of the value for each from setter.
	 */
	public static class AppParam {
		public AppParam() {
		}
		public void fromInt(String key, int value) {
			this.key = key;
			this.value = value;
			this.className = Integer.class.getName();
		}

		public void fromDouble(String key, double value) {
			this.key = key;
			this.value = value;
			this.className = Double.class.getName();
		}

		public void fromFloat(String key, float value) {
			this.key = key;
			this.value = value;
			this.className = Float.class.getName();
		}

		public void fromLong(String key, Long value) {
			this.key = key;
			this.value = value;
			this.className = Long.class.getName();
		}

		public void fromString(String key, String value) {
			this.key = key;
			this.value = value;
			this.className = String.class.getName();
		}

		public String key;
		public Object value;
		public String className;
	}

	public void putParam(String key, String value) {
		AppParam param = new AppParam();
		param.fromString(key, value);
		paramList.add(param);
	}

	public void putParam(String key, int value) {
		AppParam param = new AppParam();
		param.fromInt(key, value);
		paramList.add(param);
	}

	public void putParam(String key, float value) {
		AppParam param = new AppParam();
		param.fromFloat(key, value);
		paramList.add(param);
	}

	public void putParam(String key, long value) {
		AppParam param = new AppParam();
		param.fromLong(key, value);
		paramList.add(param);
	}

	public void putParam(String key, double value) {
		AppParam param = new AppParam();
		param.fromDouble(key, value);
		paramList.add(param);
	}
}
