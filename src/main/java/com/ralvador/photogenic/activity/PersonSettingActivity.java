/*
 * Shows and edits the signed-in user's profile: nickname, email, school, sex, birthday and avatar,
 * plus logout. Every value is read from and written back to the "customerInfo" object kept in
 * shared preferences, so the other screens and this one share that single stored record. Sex and
 * birthday are picked in bottom dialogs, saved locally, then posted to the server. An avatar goes
 * through camera or gallery, then cropping, upload to object storage, a handler message, and
 * finally a server update. Server replies arrive in onAfterHttpRequest, keyed by request code.
 */
package com.ralvador.photogenic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.ralvador.datepicker.wheelview.OnWheelScrollListener;
import com.ralvador.datepicker.wheelview.WheelView;
import com.ralvador.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.BitmapUtil;
import com.ralvador.photogenic.utils.ImageCompressUtils;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.RandomUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSettingActivity extends BaseActivity {

	private TextView nickname_personsetting;//昵称
	private TextView email_personsetting;//邮箱
	private TextView school_personsetting;//学校
	private TextView sex_tv_personsetting;//性别
	private TextView birthday_tv_personsetting;//生日
	private ImageView touxiang_iv_personsetting;
	private Message message;
	private MySharedPreferencesUtil util;
	private Uri imageUri;
	private String filename;

	/**
	 * Default birthday shown when the picker opens; mMonth is zero-based, so curMonth below is 1
	 * (January).
	 */
	private int mYear = 1990;
	private int mMonth = 0;
	private int mDay = 1;
	/**
	 * Starting wheel position for the birthday picker: 1990-01-01 selects year item 40 (1990 −
	 * 1950), month item 0 and day item 0.
	 */
	int curYear = mYear;
	int curMonth = mMonth + 1;
	int curDate = mDay;

	private Button dateSureBtn;
	private Button datecancelBtn;
	private WheelView year;
	private WheelView month;
	private WheelView day;

	/**
	 * Shared by the year and month wheels: after either stops, the day wheel is rebuilt so its
	 * length matches the chosen month. For example, year item 50 and month item 1 give 2000-02,
	 * which gives 29 days.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		// 滚动完成
		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1950;//年
			int n_month = month.getCurrentItem() + 1;//月
			initDay(n_year, n_month);
		}

		// 滚动开始
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
	};

	@Override
	public int setContentViewId() {
		return R.layout.activity_person_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// util must be set before onResume runs, because onResume reads customerInfo through it.
		util =  MyApplication.PreferencesUtil;

		CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
		// Relies on initViews having already assigned touxiang_iv_personsetting; the avatar is
		// loaded once here, and onResume refreshes only the text fields.
		if (customerInfo != null && customerInfo.getImageUrl()!=null && !customerInfo.getImageUrl().equals("")) {
			String imageurl=customerInfo.getImageUrl();
			ImageLoaderUtil.displayImageByGlide(Glide.with(PersonSettingActivity.this), imageurl,touxiang_iv_personsetting, ImageLoaderUtil.Type.AVATAR);
		}

	}

	@Override
	public void initViews() {
		nickname_personsetting= (TextView) findViewById(R.id.nickname_tv_personsetting);
		email_personsetting = (TextView) findViewById(R.id.email_tv_personsetting);
		school_personsetting = (TextView) findViewById(R.id.school_tv_personsetting);
		sex_tv_personsetting = (TextView) findViewById(R.id.sex_tv_personsetting);
		touxiang_iv_personsetting = (ImageView) findViewById(R.id.touxiang_iv_personsetting);
		birthday_tv_personsetting= (TextView) findViewById(R.id.birthday_tv_personsetting);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume so that edits saved by the change-name, school or email screens
		// show when the user comes back here.
		CustomerInfo customerInfo = util.getObject(	"customerInfo", CustomerInfo.class);

		// Each field is only overwritten when the stored value is non-empty, so a blank value
		// leaves the layout's existing text in place.
		if (customerInfo != null && customerInfo.getNickName() != null	&& !customerInfo.getNickName().equals("")) {
			nickname_personsetting.setText(customerInfo.getNickName());
		}
		if (customerInfo != null && customerInfo.getEmail() != null && !customerInfo.getEmail().equals("")) {
			email_personsetting.setText(customerInfo.getEmail());
		}
		if (customerInfo != null&& customerInfo.getSchool() != null && !customerInfo.getSchool().equals("")) {
			school_personsetting .setText(customerInfo.getSchool());
		}
		if (customerInfo != null&& customerInfo.getBirthday() != null && !customerInfo.getBirthday().equals("")) {
			birthday_tv_personsetting .setText(customerInfo.getBirthday());
		}
		if (customerInfo != null&& customerInfo.getSex() != null && !customerInfo.getSex().equals("")) {
			String sex = customerInfo.getSex();
			// Stored codes "1" and "2" are shown as 男 and 女; any other non-empty value is
			// displayed as stored.
			if(sex.equals("1"))sex="男";
			if(sex.equals("2"))sex="女";
			sex_tv_personsetting.setText(sex);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_bt_personsetting://返回按钮
				finish();
				break;
			case R.id.touxiang_rl_personsetting://更改头像
				getChangeTouxiangPopwindow(v);
				break;
			case R.id.nickname_rl_personsetting://更改称呼
				Intent intent = new Intent(this, ChangeNameActivity.class);
				startActivity(intent);
				break;
			case R.id.sex_rl_personsetting://更改性别
				getSexPopWindow(v);
				break;
			case R.id.school_rl_personsetting://更改学校
				Intent intent2 = new Intent(this, ChangeSchoolActivity.class);
				startActivity(intent2);
				break;
			case R.id.birthday_rl_personsetting:
				//选择生日
				getBirthdayPopWindow(v);
				break;
			case R.id.email_rl_personsetting://更改邮箱
				Intent intent1 = new Intent(this, ChangeEmailActivity.class);
				startActivity(intent1);
				break;
			case R.id.changepassword_rl_personsetting://更改密码
				Intent intent3 = new Intent(this, ChangePasswordActivity.class);
				startActivity(intent3);
				break;
			case R.id.exit_bt_personsetting://退出登录
				//1、通知服务器注销，清空本地用户信息
				String Url = getResources().getString(R.string.base_url_v3)+"user/logout";
				// Must be read before customerInfo is cleared below, since the logout request
				// needs the user id; it assumes a stored record exists.
				CustomerInfo customerInfo1 = util.getObject("customerInfo",	CustomerInfo.class);
				String deviceId = JPushInterface.getRegistrationID(this);
				JSONObject json = new JSONObject();
				try {
					json.put("userId",customerInfo1.getUserId());
					// The registration id is sent with an "and_" prefix; request code 111 gets no
					// handling in onAfterHttpRequest beyond closing the progress.
					json.put("deviceId", "and_"+deviceId);
					getHttpJSON01(Url, 111, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Local user data is cleared right away, without waiting for the server reply to
				// the logout request.
				util.setObject("customerInfo", null);

				//2、跳转到登录界面
				Intent intent4 =new Intent(this,LoginActivity.class);
				// NEW_TASK with CLEAR_TASK removes this activity and the rest of the task, so Back
				// cannot return to the signed-in screens.
				intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent4);
				finish();
				break;
			default:
				break;
		}
	}

	private void getBirthdayPopWindow(View v) {
		// The year wheel runs from 1950 to the current year, so its item index is the year minus
		// 1950.
		Calendar c=Calendar.getInstance( );
		int norYear=c.get(Calendar.YEAR);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		final Window window = alertDialog.getWindow();
		// show() is called before setContentView so the dialog window exists when its content and
		// layout attributes are changed.
		alertDialog.show();
		window.setContentView(R.layout.wheel_date_picker);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);  //  此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.popwin_anim_style);  //  添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog to the full display width so it acts as a bottom sheet.
		lp.width = display.getWidth(); //设置宽度
		window.setAttributes(lp);

		dateSureBtn=(Button) window.findViewById(R.id.date_sure);
		datecancelBtn=(Button) window.findViewById(R.id.date_cancel);

		year = (WheelView) window.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this,1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		month = (WheelView) window.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		day = (WheelView) window.findViewById(R.id.day);
		// The day wheel gets no scroll listener; its adapter is rebuilt only through initDay.
		initDay(curYear, curMonth);
		day.setCyclic(true);

		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		// Item indexes are offsets from each wheel's first value: year from 1950, month and day
		// from 1.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		dateSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds "yyyy-MM-dd" from the wheel indexes. For example, year item 40, month
				// item 2 and day item 4 give "1990-03-05", because month and day below 10 get a
				// leading zero.
				String curYearStr = "" + (year.getCurrentItem() + 1950);//年
				String curMonthStr = "";
				if ((month.getCurrentItem() + 1) < 10) {
					curMonthStr = "0" + (month.getCurrentItem() + 1);
				} else {
					curMonthStr = "" + (month.getCurrentItem() + 1);
				}

				String date = curYearStr +"-" +curMonthStr + "-" +((day.getCurrentItem() + 1) < 10
								?("0" + (day.getCurrentItem() + 1))
								: "" + (day.getCurrentItem() + 1));//日

				// The label is updated right away; the server result is reported later in
				// onAfterHttpRequest with code 250.
				birthday_tv_personsetting .setText(date);

				saveBirthdayDate(date);

				alertDialog.dismiss();
			}

		});

		datecancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Gets the month length with a year-divisible-by-4 leap rule. For example, (2000, 2) gives 29,
	 * (1990, 2) gives 28, (1990, 4) falls to the default 30, and (1990, 7) gives 31.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
			case 0:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = flag ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}

	/**
	 * Replaces the day wheel's adapter with days 1 to getDay(c_year, c_month), two-digit
	 * formatted; day must already be bound, as getBirthdayPopWindow does before its first call.
	 */
	private void initDay(int c_year, int c_month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,1, getDay(c_year, c_month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Saves locally first and then posts to the server; assumes a stored customerInfo exists.
	 */
	private void saveBirthdayDate(String date){
		CustomerInfo customerInfo1 =util.getObject("customerInfo",CustomerInfo.class);
		String id=customerInfo1.getUserId();

		customerInfo1.setBirthday(date);
		util.setObject("customerInfo", customerInfo1);

		//修改生日
		String changebirthday_url = getResources().getString(R.string.base_url)+"cust/modifyCustInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", id);
			json.put("birthday", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Request code 250 is matched in onAfterHttpRequest to show the result toast.
		getHttpJSON01(changebirthday_url, 250, json);
	}

	/**
	 * 选择对话框
	 */
	private void getChangeTouxiangPopwindow(View v) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		final Window window = alertDialog.getWindow();
		alertDialog.show();
		window.setContentView(R.layout.popwindow_changetouxiang);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);  //  此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.popwin_anim_style);  //  添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth(); //设置宽度
		window.setAttributes(lp);


		final TextView paizhao_tv=(TextView) window.findViewById(R.id.paizhao_tv_pwctx);
		TextView xiangce_tv=(TextView) window.findViewById(R.id.xiangce_tv_pwctx);
		TextView quxiao_tv=(TextView) window.findViewById(R.id.quxiao_tv_popctx);

		// Camera access needs a runtime grant on Android 6.0 and later; if it is missing, the
		// photo is taken from onRequestPermissionsResult once the user grants request 110.
		paizhao_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
						requestPermissions(new String[]{Manifest.permission.CAMERA},110);
					}else{
						doTakePhoto();
					}
				} else {
					doTakePhoto();
				}

				// The dialog is dismissed whether the camera starts now or waits for the
				// permission answer.
				alertDialog.dismiss();
			}
		});

		xiangce_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doPickPhoto();
				alertDialog.dismiss();
			}
		});

		quxiao_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}

	/**
	 * Creates an empty timestamped file in DCIM only to serve as the crop destination; the picked
	 * image is then delivered with request code 14.
	 */
	private void doPickPhoto() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date dateFmt = new Date(System.currentTimeMillis());
		filename = sdf.format(dateFmt);
		File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// File names have one-second resolution, so a second request within the same second
		// replaces the earlier file.
		File outputImage=new File(path,"SJ"+filename+".jpg");
		try {
			if(outputImage.exists()){
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUri=Uri.fromFile(outputImage);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 14);
	}

	/**
	 * Asks the picker to crop to 400x400 and return the bitmap inline; its result is handled as
	 * request code 13.
	 */
	private void doPickPhotoFromGallery() {
		// 从图库选取并裁剪为400x400
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 13);
	}

	/**
	 * The camera writes its full-size image into imageUri; request code 11 then crops that same
	 * file in place.
	 */
	private void doTakePhoto() {

		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date dateFmt = new Date(System.currentTimeMillis());
		filename = sdf.format(dateFmt);
		File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File outputImage=new File(path,"SJ"+filename+".jpg");
		try {
			if(outputImage.exists()){
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUri=Uri.fromFile(outputImage);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(intent, 11);
	}

	/**
	 * 权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 110 is the camera permission request made from the avatar dialog; any other code goes to
		// the base class.
		if(requestCode==110){
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				doTakePhoto();
			}else{
				toast(" (｡･ω･)ﾉﾞ 若功能组件出现异常\n重启应用确认授权即可");
			}
		}
		else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 11:
					// Source and destination are the same file, so the cropped square overwrites
					// the camera photo.
					UCrop.of(imageUri,imageUri).withAspectRatio(1,1).start(PersonSettingActivity.this);

					//广播扫描图片
					Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intentBc.setData(imageUri);
					this.sendBroadcast(intentBc);

					break;
				case 13:

					{
						// The progress stays open until either the upload fails or the later
						// server update reaches onAfterHttpRequest.
						httpUtil.initProgress();
						httpUtil.showProgress();

						Bitmap photoTmp = null;

						// The inline "data" bitmap is preferred; without it, the image is decoded
						// from the returned URI and compressed to about 400x400.
						if (data.getExtras() != null) {
							photoTmp = (Bitmap) data.getExtras().get("data");
						}

						if (photoTmp == null) {
							Uri uri = data.getData();
							try {
								photoTmp = ImageCompressUtils.compressBySizeAndQuality(uri, this, 400, 400);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						final Bitmap camera_photo = photoTmp;

						//将数据流上传到阿里云

						CustomerInfo customerInfo1 = util.getObject("customerInfo", CustomerInfo.class);
						final byte[] bytes = BitmapUtil.Bitmap2Bytes(camera_photo, 100);

						// The object key is "sjavatar/<userId>/<random uuid>.jpg", so each upload
						// gets a new key.
						String fileName = "sjavatar/" + customerInfo1.getUserId() + "/" + RandomUtil.getUUID() + ".jpg";

						PutObjectRequest put = new PutObjectRequest("meihu-bj-2", fileName, bytes);

						OSSUploader.get(getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
							@Override
							public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

								message = handler.obtainMessage();
								// The public avatar URL is the file_url resource string followed
								// by the object key; it is passed to the handler as message type
								// 1.
								message.obj = getString(R.string.file_url) + putObjectRequest.getObjectKey();
								message.what = 1;
								handler.sendMessage(message);
							}

							@Override
							public void onFailure(PutObjectRequest putObjectRequest, ClientException e,
												  ServiceException e1) {
								// The handler shows the failure toast; the progress is closed here
								// because no server request follows.
								handler.sendEmptyMessage(2);
								httpUtil.closeProgress();

							}
						});

					}

					break;
				case 14:
					if(data!=null){

						Uri uri = data.getData();
						// Crops the picked gallery image into the empty DCIM file that doPickPhoto
						// prepared.
						UCrop.of(uri, imageUri).withAspectRatio(1, 1).start(this);
					}
					break;
				case UCrop.REQUEST_CROP:

					httpUtil.initProgress();
					httpUtil.showProgress();

					try {
						// Reads the crop result from the URI that UCrop returns and uploads it the
						// same way as request 13.
						Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(UCrop.getOutput(data)));
						CustomerInfo customerInfo1 = util.getObject("customerInfo", CustomerInfo.class);
						//上传图片到阿里云
						final byte[] bytes = BitmapUtil.Bitmap2Bytes(photo, 100);

						String fileName = "sjavatar/" + customerInfo1.getUserId() + "/" + RandomUtil.getUUID() + ".jpg";

						PutObjectRequest put = new PutObjectRequest("meihu-bj-2", fileName, bytes);

						OSSUploader.get(getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
							@Override
							public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

								message = handler.obtainMessage();
								message.obj = getString(R.string.file_url) + putObjectRequest.getObjectKey();
								message.what = 1;
								handler.sendMessage(message);
							}

							@Override
							public void onFailure(PutObjectRequest putObjectRequest, ClientException e,
												  ServiceException e1) {
								handler.sendEmptyMessage(2);
								httpUtil.closeProgress();

							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Without this, a missing crop output would leave the progress open.
						httpUtil.closeProgress();
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Created on the main thread as a field, so upload callbacks reach the UI and the preferences
	 * through these messages. Message 1 carries the uploaded URL, and message 2 reports a failed
	 * upload.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String url = (String) msg.obj;
					CustomerInfo customerInfo1 = util.getObject("customerInfo",	CustomerInfo.class);
					String id = customerInfo1.getUserId();
					// The new URL is stored locally and shown at once, before the server confirms
					// the change under request code 123.
					customerInfo1.setImageUrl(url);
					util.setObject("customerInfo", customerInfo1);

					ImageLoaderUtil.displayImageByGlide(Glide.with(PersonSettingActivity.this), url,touxiang_iv_personsetting, ImageLoaderUtil.Type.AVATAR);
					//修改头像
					String changetouxiang_url = getResources().getString(R.string.base_url)+"cust/modifyCustInfo";
					JSONObject json = new JSONObject();
					try {
						json.put("userId", id);
						json.put("imageUrl", url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getHttpJSON01(changetouxiang_url, 123, json);
					break;
				case 2:
					toast("修改失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Picking a sex updates the label at once and saves code "1" or "2"; cancelling or touching
	 * outside changes nothing.
	 */
	public void getSexPopWindow(View v){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		final Window window = alertDialog.getWindow();
		alertDialog.show();
		window.setContentView(R.layout.popwindow_sex);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);  //  此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.popwin_anim_style);  //  添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth(); //设置宽度
		window.setAttributes(lp);

		TextView man_tv=(TextView) window.findViewById(R.id.man_tv_pw);
		TextView woman_tv=(TextView) window.findViewById(R.id.woman_tv_pw);
		TextView quxiao = (TextView) window.findViewById(R.id.quxiao_tv_pw);

		man_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex_tv_personsetting.setText("男");
				setSexDatas("1");
				alertDialog.dismiss();
			}
		});

		woman_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sex_tv_personsetting.setText("女");
				setSexDatas("2");
				alertDialog.dismiss();
			}
		});

		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Stores the code locally and posts it to the server; request code 1 is reported in
	 * onAfterHttpRequest.
	 */
	public void setSexDatas(String sex){
		CustomerInfo customerInfo1 =util.getObject("customerInfo",CustomerInfo.class);
		String id=customerInfo1.getUserId();

		customerInfo1.setSex(sex);
		util.setObject("customerInfo", customerInfo1);

		String changesex_url = getResources().getString(R.string.base_url)+"cust/modifyCustInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", id);
			json.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getHttpJSON01(changesex_url, 1, json);
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// The progress is closed for every reply, including logout (111), which is otherwise
		// ignored.
		httpUtil.closeProgress();
		if(requestCode==1 || requestCode==123 || requestCode==250){
			if(result!=null){
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				// A state of "1" means success; otherwise the server's msg text is shown, and a
				// null result gets a generic error toast.
				if (state.equals("1")) {
					toast("修改成功");
				}else {
					toast(msg);
				}
			}else{
				toast("资料填写错误啦，检查一下吧");
			}
		}

	}
}
