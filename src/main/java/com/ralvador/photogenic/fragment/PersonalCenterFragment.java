package com.ralvador.photogenic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.AboutUsActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.MyDyncListActivity;
import com.ralvador.photogenic.activity.PersonSettingActivity;
import com.ralvador.photogenic.activity.TouSuActivity;
import com.ralvador.photogenic.dialog.QRCodeDialog;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.io.File;

public class PersonalCenterFragment extends BaseSupportFragment {

	private ImageView img_avatar, img_gender;
	private TextView tv_nickname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_person_center,
				container, false);

		img_avatar = (ImageView) rootView.findViewById(R.id.personal_center_circle_avatar);
		tv_nickname = (TextView) rootView.findViewById(R.id.personal_center_nickname);
		img_gender = (ImageView) rootView.findViewById(R.id.personal_center_gender);

		View view = rootView.findViewById(R.id.personal_center_setting);
		view.findViewById(R.id.personal_setting_mydync).setOnClickListener(this);
		view.findViewById(R.id.personal_setting_helpphone).setOnClickListener(this);
		view.findViewById(R.id.personal_setting_advic_callback).setOnClickListener(this);
		view.findViewById(R.id.personal_setting_clear_cache).setOnClickListener(this);
		view.findViewById(R.id.personal_setting_about).setOnClickListener(this);

		rootView.findViewById(R.id.personal_center_header_edit).setOnClickListener(this);
		rootView.findViewById(R.id.personal_center_header_qr).setOnClickListener(this);

		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		// 初始化用户信息
		CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);

		if (customerInfo != null) {
			ImageLoaderUtil.displayImageByGlide(Glide.with(this),customerInfo.getImageUrl(), img_avatar,
					ImageLoaderUtil.Type.AVATAR);
			tv_nickname.setText(customerInfo.getNickName());
			img_gender.setImageLevel("1".equals(customerInfo.getSex()) ? 1:2);
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.personal_setting_mydync:
				Intent intent = new Intent(getActivity(), MyDyncListActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_setting_helpphone:
				Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:01000000000"));
				startActivity(callIntent);
				break;
			case R.id.personal_setting_advic_callback:
				startActivity(new Intent(getActivity(),TouSuActivity.class));
				break;
			case R.id.personal_setting_clear_cache:
				deleteCache(getActivity());
				break;
			case R.id.personal_setting_about:
				startActivity(new Intent(getActivity(),AboutUsActivity.class));
				break;
			case R.id.personal_center_header_qr: {
				QRCodeDialog dialog = new QRCodeDialog(getActivity());
				dialog.show();
				break;
			}
			case R.id.personal_center_header_edit:
			startActivity(new Intent(getActivity(), PersonSettingActivity.class));
			break;
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {

	}

	/**
	 * 清理缓存
	 */
	public void deleteCache(final Activity activity) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					long cacheSize = getFolderSize(activity.getCacheDir()) / 1024 / 1024;
					Glide.get(activity).clearDiskCache();
					deleteDir(activity.getCacheDir());
					Toast.makeText(activity.getApplication(), "已释放" + cacheSize + "MB",
							Toast.LENGTH_SHORT).show();
					Log.d("GlideDiskCacheCleared", cacheSize + "MB");
				} catch (Exception e) {
					Toast.makeText(activity.getApplication(),
							"清除失败，如有需要请转到 系统设置->应用管理->应用详情->清除缓存", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
				Looper.loop();
			}
		}).start();

	}

	// 递归
	public static long getFolderSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (File aFlist : flist) {
				size = size + getFolderSize(aFlist);
			}
		} else {
			size = f.length();
		}
		return size;
	}

	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				boolean success = deleteDir(new File(dir, child));
				if (!success) {
					return false;
				}
			}
		}
		assert dir != null;
		// 目录此时为空，可以删除
		return dir.delete();
	}

}
