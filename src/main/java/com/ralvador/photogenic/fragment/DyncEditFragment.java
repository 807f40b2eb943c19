/*
 * Runs a screen for composing and publishing a post with one cropped photo, an optional merchant
 * and optional share channels. A picked photo is cropped into a fixed file, then uploaded to
 * object storage when the fragment resumes. The upload's result comes back as messages to the
 * handler, which moves imgUploadInfo's state (1 pending, 2 in progress, 3 uploaded, 4 given up)
 * and retries failures. Sending is allowed only once the state is 3. It then fills in a cached or
 * freshly fetched location and posts a release request, whose reply in onAfterHttpRequest triggers
 * sharing to the selected channels and a form reset. onCreateView must run first, since it creates
 * the helpers and data objects every other method uses.
 */
package com.ralvador.photogenic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.umeng.socialize.utils.DeviceConfig;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.MerchantSearchActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.info.Attachment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.EditDyncInfo;
import com.ralvador.photogenic.info.GridImgUploadInfo;
import com.ralvador.photogenic.info.MerchantDetail;
import com.ralvador.photogenic.info.MerchantNearInfo;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.oss.OSSUploader;
import com.ralvador.photogenic.share.ShareObject;
import com.ralvador.photogenic.share.UMShareUtil;
import com.ralvador.photogenic.utils.BitmapUtil;
import com.ralvador.photogenic.utils.CustomBitmapFactory;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.HttpUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.RandomUtil;
import com.ralvador.photogenic.view.ArcProgressBar;
import com.yalantis.ucrop.UCrop;
import com.yo.libs.app.DimensCodeTools;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.utils.ImageCaptureManager;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class DyncEditFragment extends BaseSupportFragment implements View.OnClickListener {

	TextView sureBtn;
	RelativeLayout locationBtn;
	TextView locationTV;
	ImageView locationImg;
	ImageView dyncRcWxBtn;
	ImageView dyncRcQqzoneBtn;
	ImageView dyncRcSnBtn;
	View guide;
	
	/**
	 * Selected share channels: a key's presence means selected, and the values become the channel
	 * types sent with the release request and iterated for sharing.
	 */
	HashMap<Integer, Integer> map;
	private MapLocationUtil mapLocationUtil;
	/**
	 * Each channel's key and value are the same number; the value is what the server receives and
	 * what the share switch in onAfterHttpRequest matches on.
	 */
	public final static int KEY_WX = 1;
	public final static int VAL_WX = 1;
	public final static int KEY_QZONE = 2;
	public final static int VAL_QZONE = 2;
	public final static int KEY_SINA = 3;
	public final static int VAL_SINA = 3;
	
	MySharedPreferencesUtil mPreferencesUtil;
	CustomerInfo customerInfo;
	EditDyncInfo editDyncInfo;
	MerchantDetail merchantDetail;
	private ImageCaptureManager captureManager;
	private Uri imageUri;
	static final int INTENT_REQ_CODE_IMG_PICKER = 1;// 图库请求
	static final int INTENT_REQ_CODE_IMG_CROP = 2; // 裁剪请求
	static final int INTENT_CAMEAR_TAKE_PHOTO = 400;// 拍照请求
	final int HTTP_REQ_MERCHANT = 100;// http获取商家详情请求
	final int HTTP_REQ_DYNC_REALSE = 200;
	/**
	 * Request code for the merchant search screen; its result carries a "merchant" parcelable
	 * handled in onActivityResult.
	 */
	static final int INTENT_SEARCH_MERCHANT_REQ = 300;
	ImageView dyncRcDel;
	ImageView dyncRcImg;
	ArcProgressBar progressImg;
	RelativeLayout imgRl;
	EditText contentEt;
	/**
	 * Null means no photo is chosen; tapping the image slot opens the picker only in that case.
	 */
	GridImgUploadInfo imgUploadInfo; // 待上传的图片信息
	/**
	 * Counts resends after message 6; once it reaches MAX_RETRY_TIMES it is reset to 0 and the
	 * send button is re-enabled.
	 */
	int retryTimes = 0;
	final int MAX_RETRY_TIMES = 3;

	/**
	 * Reused across sends: width and height come from the cropped bitmap, and url and type are
	 * filled in just before the release request.
	 */
	Attachment uploadAttach = new Attachment();
	/**
	 * When non-null and holding a URL, it is attached as type 2 and its image and bitmap are used
	 * for sharing.
	 */
	GridImgUploadInfo puzzleUploadInfo;// 拼图信息
	private UIHandler mUIHandler;
	View rootView;
	public UMShareUtil umShareUtil;

	/**
	 * Starts at -1, becomes 0 on the first successful upload and returns to -1 after each release
	 * reply.
	 */
	private int sharePoi = -1;

	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the fragment.
	 * Messages: 2 progress, 3 upload failure, 4 upload success, 5 puzzle URL ready, 6 puzzle
	 * upload failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// 上传进度
				try {
					// Expects obj to be a map whose "progress" entry is an Integer percentage.
					HashMap<String, Object> progressMap = (HashMap<String, Object>) msg.obj;
					// When the bar is missing or hidden, it is looked up again and sized to a
					// third of the photo view, e.g. a 360x360 photo gives a 120x120 bar.
					if (getView() != null && (progressImg == null
							|| progressImg.getVisibility() != View.VISIBLE)) {
						progressImg = (ArcProgressBar) getView().findViewById(R.id.upload_progress);
						int w = dyncRcImg.getWidth();
						int h = dyncRcImg.getHeight();
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressImg.getLayoutParams();
						lp.width = w / 3;
						lp.height = h / 3;
						progressImg.setLayoutParams(lp);
						progressImg.setVisibility(View.VISIBLE);
					}
					Integer progress = (Integer) progressMap.get("progress");
					imgUploadInfo.setState(2);
					Log.d("Upload", progress.toString());
					if (progressImg.getProgress() != progress.intValue()) {
						getLooper();
						Looper.prepare();
						progressImg.setProgress(progress.intValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// 上传失败，未超过次数则重试
				try {
					// Allows three retries after the first attempt. failedTime goes 0→1, 1→2 and
					// 2→3 on the first three failures, each followed by a new upload; a fourth
					// failure finds 3 and sets state 4. The state is reset to 1 first because
					// doUpload only uploads in state 1.
					if (imgUploadInfo.failedTime < 3) {
						imgUploadInfo.failedTime++;
						imgUploadInfo.setState(1);
						doUpload(imgUploadInfo);
					} else {
						imgUploadInfo.setState(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// obj is the GridImgUploadInfo the upload was started for; state 3 is what sureToSend
			// waits for.
			case 4:
				// 上传成功
				try {
					((GridImgUploadInfo) msg.obj).setState(3);
					if (sharePoi == -1) {
						sharePoi = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				// 拼图上传成功，发布动态
				String imageUrl = (String) msg.obj;
				// Continues straight into location lookup and the release request, without going
				// through sureToSend's photo checks.
				puzzleUploadInfo.setImageUrl(imageUrl);
				doSendAndShare();
				break;
			// Resending goes through sureToSend, which checks the photo again and calls
			// doSendAndShare; retryTimes is bumped after that call.
			case 6:
				// 拼图上传失败，重新发送
				if (retryTimes < MAX_RETRY_TIMES) {
					sureToSend();
					retryTimes++;
				} else {
					retryTimes = 0;
					sureBtn.setClickable(true);
					sureBtn.setSelected(true);
					Toast.makeText(getActivity(), "网络不给力！发送失败了TnT", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public DyncEditFragment() {

	}

	/**
	 * Routes every click registered in onCreateView by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			sureToSend();
			break;
		case R.id.dync_rc_img:
			// Once a photo is chosen, tapping it does nothing; the delete button must clear it
			// first.
			if (imgUploadInfo == null) {
				doPickPhotoFromGallery();
			}
			break;
		case R.id.dync_rc_img_del:
			// Clearing the field stops a later onResume from uploading this photo. An upload
			// already running still posts message 4 with its own object.
			imgUploadInfo = null;
			dyncRcImg.setImageResource(R.drawable.dync_rc_img_addone);
			dyncRcDel.setVisibility(View.GONE);
			progressImg.setVisibility(View.GONE);
			break;
		case R.id.dync_rc_location_btn:
			// The chosen merchant comes back in onActivityResult under INTENT_SEARCH_MERCHANT_REQ.
			Intent intent = new Intent(getActivity(), MerchantSearchActivity.class);
			startActivityForResult(intent, INTENT_SEARCH_MERCHANT_REQ);
			break;
		case R.id.dync_rc_qrcode_btn:
			doQRCode();
			break;
		case R.id.dync_rc_wx_btn:
			// Toggles WeChat sharing; drawable level 1 shows unselected and level 2 shows
			// selected. The next two cases do the same for the other channels.
			if (map.containsKey(KEY_WX)) {
				map.remove(KEY_WX);
				dyncRcWxBtn.getDrawable().setLevel(1);
			} else {
				map.put(KEY_WX, VAL_WX);
				dyncRcWxBtn.getDrawable().setLevel(2);
			}
			break;
		case R.id.dync_rc_qqzone_btn:
			if (map.containsKey(KEY_QZONE)) {
				map.remove(KEY_QZONE);
				dyncRcQqzoneBtn.getDrawable().setLevel(1);
			} else {
				map.put(KEY_QZONE, VAL_QZONE);
				dyncRcQqzoneBtn.getDrawable().setLevel(2);
			}
			break;
		case R.id.dync_rc_sn_btn:
			if (map.containsKey(KEY_SINA)) {
				map.remove(KEY_SINA);
				dyncRcSnBtn.getDrawable().setLevel(1);
			} else {
				map.put(KEY_SINA, VAL_SINA);
				dyncRcSnBtn.getDrawable().setLevel(2);
			}
			break;
		}

	}

	/**
	 * 发送前检查图片是否上传完成及位置信息
	 */
	private void sureToSend() {
		// Checks run in order: a photo must exist, its upload must be done (state 3), and a blank
		// place name clears the merchant id. Only then is the button disabled to block double
		// sends and the progress shown. The button is re-enabled by the release reply, a location
		// failure or exhausted message-6 retries.
		if (imgUploadInfo == null) {
			toast("请上传一张图片");
			return;
		}
		if (imgUploadInfo.getState() != 3) {
			toast("图片还在上传，稍等一会");
			return;
		}
		
		// A merchant id is never sent without a place name: an empty or null name blanks both.
		if (editDyncInfo.getPostPlaceName() == null
				|| editDyncInfo.getPostPlaceName().equalsIgnoreCase("")) {
			editDyncInfo.setMerchantId("");
			editDyncInfo.setPostPlaceName("");
		}
		
		sureBtn.setClickable(false);
		sureBtn.setSelected(false);
		httpUtil.initProgress();
		httpUtil.showProgress();
			doSendAndShare();
	}

	/**
	 * 填入定位信息后发布动态，没有缓存的定位时先定位
	 */
	public void doSendAndShare() {
		 // Uses the location cached under "mapLocation" only if it has a city. The character 市 is
		 // removed from the city name, e.g. "杭州市" becomes "杭州".
		 MapLocation location = mPreferencesUtil.getObject("mapLocation", MapLocation.class);
		if (location!=null&&location.getCity()!=null) {
			editDyncInfo.setLat(location.getLat());
			editDyncInfo.setLon(location.getLon());
			editDyncInfo.setPostCityName(location.getCity().replace("市", ""));
			doGetReleaseDync();
		} else {
			// With no usable cache, locates asynchronously; the listener from onCreateView
			// continues to doGetReleaseDync or restores the button.
			mapLocationUtil.startLocation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// UIHandler keeps only a weak reference to this fragment.
		this.mUIHandler = new UIHandler(this);

		mPreferencesUtil = MyApplication.PreferencesUtil;
		// Read once per view creation; its user id is used in the upload paths and in the release
		// request.
		customerInfo = mPreferencesUtil
				.getObject("customerInfo", CustomerInfo.class);
		editDyncInfo = new EditDyncInfo();
		merchantDetail = new MerchantDetail();
		httpUtil = new HttpUtil(getActivity());

		/* 关联控件 */
		View view = inflater.inflate(R.layout.fragment_dync_edit, container,
				false);
		sureBtn = (TextView) view.findViewById(R.id.sure_btn);
		locationBtn = (RelativeLayout) view.findViewById(R.id.dync_rc_location_btn);
		locationTV = (TextView) view.findViewById(R.id.dync_rc_location_text);
		locationImg = (ImageView) view.findViewById(R.id.dync_rc_qrcode_btn);
		dyncRcWxBtn = (ImageView) view.findViewById(R.id.dync_rc_wx_btn);
		dyncRcQqzoneBtn = (ImageView) view.findViewById(R.id.dync_rc_qqzone_btn);
		dyncRcSnBtn = (ImageView) view.findViewById(R.id.dync_rc_sn_btn);
		guide = view.findViewById(R.id.guide_desc);
		dyncRcDel = (ImageView) view.findViewById(R.id.dync_rc_img_del);
		dyncRcImg = (ImageView) view.findViewById(R.id.dync_rc_img);
		progressImg = (ArcProgressBar) view.findViewById(R.id.upload_progress);
		contentEt = (EditText) view.findViewById(R.id.dync_rc_content);
		imgRl = (RelativeLayout) view.findViewById(R.id.dync_rc_img_rl);
		// Photo slot is a third of the screen width, e.g. 1080px → 360px. All three params
		// variables are the same object, so the container becomes 360px plus 24dp in both
		// directions (432px at density 3).
		int imgWH = DensityUtil.getScreenWidth(getActivity()) / 3;
		ViewGroup.LayoutParams rlpd = imgRl.getLayoutParams();
		ViewGroup.LayoutParams rlpd1 = imgRl.getLayoutParams();
		ViewGroup.LayoutParams rlpd2 = imgRl.getLayoutParams();
		rlpd2.height = imgWH + DensityUtil.dip2px(getActivity(), 24);
		rlpd1.height = imgWH + DensityUtil.dip2px(getActivity(), 24);
		rlpd.width = imgWH + DensityUtil.dip2px(getActivity(), 24);
		ViewGroup.LayoutParams ids = dyncRcImg.getLayoutParams();
		// The photo view itself is a square of imgWH.
		dyncRcImg.getLayoutParams().height = imgWH;
		ids.width = imgWH;

		// 设置监听事件
		sureBtn.setSelected(true);
		sureBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		locationImg.setOnClickListener(this);
		dyncRcWxBtn.setOnClickListener(this);
		dyncRcQqzoneBtn.setOnClickListener(this);
		dyncRcSnBtn.setOnClickListener(this);
		dyncRcImg.setOnClickListener(this);
		dyncRcDel.setOnClickListener(this);
		// 重置数据
		map = new HashMap<Integer, Integer>();

		/* 拍照图片存储 */
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A single fixed file in the public DCIM folder is deleted and recreated on every view
		// creation. It is the crop output and the source for upload. Creation errors are only
		// printed, and the Uri is built regardless.
		File outputImage = new File(path, "sj.jpg");
		try {
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUri = Uri.fromFile(outputImage);

		captureManager = new ImageCaptureManager(getActivity());
		// Location results continue a pending send started by doSendAndShare.
		mapLocationUtil = new MapLocationUtil(getActivity(), new MapLocationListener() {

            @Override
            public void locationSuccess(MapLocation mapLocation) {
                double lat = mapLocation.getLat();
                double lon = mapLocation.getLon();
                editDyncInfo.setLat(lat);
                editDyncInfo.setLon(lon);
                // Unlike the cached path, the city is not checked for null here before replace.
                editDyncInfo.setPostCityName(mapLocation.getCity().replace("市", ""));
                doGetReleaseDync();
            }

            @Override
            public void locationFailure(String errorInfo) {
                // Ends the send attempt: hides progress and re-enables the button.
                toast(errorInfo);
                httpUtil.closeProgress();
                sureBtn.setClickable(true);
                sureBtn.setSelected(true);
            }
        });
		return view;
	}

	/**
	 * 扫描商户二维码
	 */
	public void doQRCode() {
		// Scanning starts only when checkAndRequestPermission returns true; otherwise nothing more
		// happens in this call.
		if (((RootViewActivity) getActivity())
				.checkAndRequestPermission(RootViewActivity.PERMISSION_CAMERA)) {
			DimensCodeTools.startScan(this);
		}
	}

	/**
	 * 此处请求网络获取商家
	 * @param merchantId
	 */
	public void doGetMerchantInfo(String merchantId) {
		// Posts {"merchantId": id} to the v3 merchant endpoint; the reply reaches
		// onAfterHttpRequest with HTTP_REQ_MERCHANT.
		String Url = getResources().getString(R.string.base_url_v3) + "merchant/qryMerchantInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("merchantId", merchantId);
			getHttpJSON01(Url, HTTP_REQ_MERCHANT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册中选取图片
	 */
	private void doPickPhotoFromGallery() {
		// The picker allows exactly one photo, offers a camera tile and hides GIFs.
		if (((RootViewActivity) getActivity()).checkAndRequestPermission(
				RootViewActivity.PERMISSION_PHOTO_PICKER)) {
			PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
			intent.setPhotoCount(1);
			intent.setShowCamera(true);
			intent.setShowGif(false);
			startActivityForResult(intent, INTENT_REQ_CODE_IMG_PICKER);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 carries the QR scan result. The text is parsed as JSON and the
		// "merchntId" entry is read exactly as spelled; any parse or cast error shows the
		// invalid-code toast.
		if (requestCode == 0) {
			if (null != data) {
				String scanResult = DimensCodeTools.scanForResult(requestCode,
						resultCode, data);
				if (scanResult != null) {
					try {
						String merchantId = (String) new Gson().fromJson(
								scanResult.trim(), HashMap.class).get(
								"merchntId");
						doGetMerchantInfo(merchantId);
					} catch (Exception e) {
						toast("不是有效的商户二维码");
						e.printStackTrace();
					}
				} else {
					toast("不是有效的商户二维码");
				}
			}

		} else if (requestCode == INTENT_REQ_CODE_IMG_PICKER) {
			// The first selected path is cropped to JPEG at the source aspect ratio, written over
			// imageUri's file. The crop is started from the activity, so its result arrives under
			// UCrop.REQUEST_CROP.
			if (data != null) {
				List<String> photos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");
				if (photos != null && photos.size() > 0) {
					Uri source = Uri.fromFile(new File(photos.get(0)));
					UCrop.Options options = new UCrop.Options();
					options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
					UCrop uCrop = UCrop.of(source, imageUri);
					uCrop = uCrop.useSourceImageAspectRatio();
					uCrop.withOptions(options);
					uCrop.start(getActivity());
				}
			}
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

			// The crop output is decoded in full. The new imgUploadInfo starts at state 1, so
			// onResume uploads it; its uri is imageUri, the same file the crop was told to write.
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(getActivity()
						.getContentResolver().openInputStream(
								UCrop.getOutput(data)));
				if (bitmap != null) {
					uploadAttach.setPicWidth(bitmap.getWidth());
					uploadAttach.setPicHeight(bitmap.getHeight());
					// Progress bar size is a third of the screen minus 10dp, e.g. 360px - 30px =
					// 330px at density 3.
					int imgWH = DensityUtil.getScreenWidth(getActivity()) / 3
							- DensityUtil.dip2px(getActivity(), 10);
					ViewGroup.LayoutParams ids = progressImg.getLayoutParams();
					ids.width = imgWH;
					ids.height = imgWH;
					imgUploadInfo = new GridImgUploadInfo();
					imgUploadInfo.setBitmap(bitmap);
					imgUploadInfo.setUri(imageUri);
					imgUploadInfo.setState(1);
					dyncRcImg.setImageBitmap(bitmap);
					dyncRcDel.setVisibility(View.VISIBLE);
				}

			} catch (IOException e) {
				Log.e("相册照片读取错误", e.toString());
			}
		} else if (requestCode == INTENT_SEARCH_MERCHANT_REQ && data != null) {
			// The merchant name is shown and kept as the place name. An empty id keeps only the
			// name. Otherwise the details request runs, and its reply replaces the place name with
			// "name·discount title".
			MerchantNearInfo merchantNearInfo = data.getParcelableExtra("merchant");
			locationTV.setText(merchantNearInfo.getMerchantName());
			editDyncInfo.setPostPlaceName(merchantNearInfo.getMerchantName()); // 此处保存商家名字，用来和et判断
			editDyncInfo.setMerchantId(merchantNearInfo.getId() == null ? "" : merchantNearInfo.getId());
			if (merchantNearInfo.getId() == null || "".equals(merchantNearInfo.getId())) {
				merchantDetail.setMerchantName(merchantNearInfo.getMerchantName());
			} else {
				doGetMerchantInfo(merchantNearInfo.getId());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 100ms delay runs after resume, including the return from the crop screen. doUpload
		// acts only on state 1, so a finished upload (state 3) is not repeated.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (null != imgUploadInfo) {
					doUpload(imgUploadInfo);
				}
			}
		}, 100);
	}

	/**
	 * 图片上传
	 * 
	 * @param gridImgUploadInfo
	 */
	public void doUpload(GridImgUploadInfo gridImgUploadInfo) {

		// 如果图片未上传
		if (gridImgUploadInfo.getState() == 1) {
			// Object key is the user id plus a random UUID, so every attempt, retries included,
			// writes a new object.
			String fileName = "dynamicPhoto/userDynamic/"+customerInfo.getUserId()+"/"+RandomUtil.getUUID()+".jpg";
			try {
				Bitmap bitmap = CustomBitmapFactory.getThumbnail(
						gridImgUploadInfo.getUri(), 1080, getActivity());
				gridImgUploadInfo.setmBitmap(bitmap);
				progressImg.setVisibility(View.VISIBLE);
				progressImg.setProgress(0);
				byte[] bytes = BitmapUtil.Bitmap2Bytes(bitmap);
				// The limit is 2 MiB (2,097,152 bytes). Too large a file is re-encoded at quality
				// 85. If it is still too large, the method returns with state 1 and no upload is
				// made.
				if (bytes.length > 2 * 1024 * 1024) {
					bytes = BitmapUtil.Bitmap2Bytes(bitmap, 85);
					if (bytes.length > 2 * 1024 * 1024) {
						Toast.makeText(getActivity(), "图片太大", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				PutObjectRequest put = new PutObjectRequest("meihu-bj-2",
						fileName, bytes);
				put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(PutObjectRequest request,
										   long currentSize, long totalSize) {
						try {
							DecimalFormat df = new DecimalFormat("###");
							// The percent is rounded to a whole number, e.g. 512 of 2048 bytes
							// gives 25. The update is delayed by progress×30ms (25 → 750ms, 100 →
							// 3000ms), and the bar hides once 100 is applied.
							double percent = (currentSize * 1.0 / totalSize) * 100;
							final Integer progress = Integer.valueOf(df.format(percent));
							// The worker thread only posts; the runnable runs on mUIHandler's
							// looper, where view access happens.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mUIHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
                                            progressImg.setProgress(progress);

											if (progress == 100) {
                                                progressImg.setVisibility(View.GONE);
											}
										}
									}, progress * 30);
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				OSSUploader
						.get(getContext().getApplicationContext())
						.asyncPutObject(
								put,
								new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
									@Override
									public void onSuccess(
											PutObjectRequest request,
											PutObjectResult result) {
										// Writes to the image this upload was started for, not
										// the current imgUploadInfo field. Message 4 then marks
										// that image uploaded (state 3).
										gridImgUploadInfo
												.setImageUrl(getString(R.string.file_url)
														+ request.getObjectKey());
										handler.obtainMessage(4, gridImgUploadInfo).sendToTarget();
									}

									@Override
									public void onFailure(
											PutObjectRequest request,
											ClientException clientExcepion,
											ServiceException serviceException) {
										// Sends message 3 without an object, so the retry in the
										// handler acts on whatever imgUploadInfo holds at that
										// time.
										handler.sendEmptyMessage(3);
									}
								});
			} catch (Exception e) {
				// Errors here, such as a failed thumbnail decode, are printed, and the state stays
				// 1.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传拼图
	 * @param bitmap
	 */
	public void uploadPuzzlePic(Bitmap bitmap) {
		// Same key scheme as doUpload, but with no size check or progress. Success sends message 5
		// with a transformed URL; failure closes progress and sends message 6.
		String fileName = "dynamicPhoto/userDynamic/"+customerInfo.getUserId()+"/"+RandomUtil.getUUID()+".jpg";
		PutObjectRequest put = new PutObjectRequest("meihu-bj-2", fileName,
				BitmapUtil.Bitmap2Bytes(bitmap));
		OSSUploader
				.get(getContext().getApplicationContext())
				.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						try {
							Message msg = handler.obtainMessage();
							msg.obj = OSSURL.transferURL(
									getString(R.string.file_url) + request.getObjectKey(),
									"@1080w_90q_1o.jpg");
							msg.what = 5;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						httpUtil.closeProgress();
						handler.sendEmptyMessage(6);
					}
				});
	}

	/**
	 * 网络请求发布动态
	 */
	public void doGetReleaseDync() {
		// 添加图片
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		// imgUploadInfo must be non-null here. The photo is attached as type 1 only if its upload
		// has finished.
		if(imgUploadInfo.getState() == 3){
			uploadAttach.setUrl(imgUploadInfo.getImageUrl());
			uploadAttach.setType(1);
			attachments.add(uploadAttach);
		}
		// 添加拼图
		if(puzzleUploadInfo != null && puzzleUploadInfo.getImageUrl() != null){
			Attachment puzzleAttach = new Attachment();
			puzzleAttach.setUrl(puzzleUploadInfo.getImageUrl());
			puzzleAttach.setType(2);
			attachments.add(puzzleAttach);
		}
		// 添加转发平台
		List<Integer> list = new ArrayList<>(map.values());
		// Values come from a HashMap, so the channel order is not fixed.
		editDyncInfo.setChannelTypes(list);
		// 收集图片及数据
		editDyncInfo.setAttachment(attachments);
		editDyncInfo.setUserId(customerInfo.getUserId());// 收集用户id
		editDyncInfo.setContent(contentEt.getText().toString());// 收集文字内容
		String Url = getResources().getString(R.string.base_url_v3)+ "dync/release";
		// The whole EditDyncInfo is serialized with Gson as the request body; the reply comes back
		// with HTTP_REQ_DYNC_REALSE.
		getHttpJSON01(Url, HTTP_REQ_DYNC_REALSE, new Gson().toJson(editDyncInfo));
	}

	/**
	 * 数据暂存
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets the capture manager store its state in the same bundle before the base class saves.
		this.captureManager.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		this.captureManager.onRestoreInstanceState(savedInstanceState);
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// A null result is treated as a network error for either request.
		if (result!=null) {
			if (requestCode == HTTP_REQ_MERCHANT) {
				JSONObject json = (JSONObject) result;

				// The reply must have state "1" and a "merchantInfo" object. If that object is
				// missing, toString throws, and the not-found toast is shown.
				if (json.optString("state").equals("1")) {
					try {
						merchantDetail = new Gson().fromJson(json.optJSONObject(
								"merchantInfo").toString(), MerchantDetail.class);
						// Label and place name join merchant name and discount title with "·",
						// e.g. "Cafe·Half price".
						String cache = merchantDetail.getMerchantName()+"·"+merchantDetail.getDiscountTitle();
						locationTV.setText(cache);
						editDyncInfo.setMerchantId(merchantDetail.getMerchantId());
						editDyncInfo.setPostPlaceName(cache);
					} catch (Exception e) {
						toast("未查询到商户，点击左边定位试试吧！");
						e.printStackTrace();
					}
				} else {
					toast(json.optString("msg"));
				}
			} else if (requestCode == HTTP_REQ_DYNC_REALSE) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");

				// Builds the share list. WeChat and Weibo are added only when their app package is
				// installed, with a toast otherwise. QZone is held back and appended last, e.g.
				// selections {1,2,3} with both apps installed give [1,3,2].
				if (state.equals("1")) {
					List<Integer> list = new ArrayList<>();
					boolean hasQQ = false; // qq空间放到最后分享，所以在此做个标志
					for (Integer channel : map.values()) {
						switch (channel) {
							case VAL_QZONE:
								hasQQ = true;
								break;
							case VAL_WX :
								//如果应用没有安装则处理下
								if (!DeviceConfig.isAppInstalled("com.tencent.mm",
										getActivity())) {
									Toast.makeText(getActivity(), "请安装微信",
											Toast.LENGTH_SHORT).show();
								} else
									list.add(channel);
								break;
							case VAL_SINA:
								if (!DeviceConfig.isAppInstalled("com.sina.weibo",
										getActivity())) {
									Toast.makeText(getActivity(), "没有找到您的围脖",
											Toast.LENGTH_SHORT).show();
								} else
									list.add(channel);
								break;
						}
					}
					if (hasQQ) {
						list.add(VAL_QZONE);
					}

					//执行分享操作
					if (list.size()>0) {
						umShareUtil = new UMShareUtil(getActivity());
						ShareObject shareObject = new ShareObject();
						if (puzzleUploadInfo!=null) {
							shareObject.setImageUrl(puzzleUploadInfo.getImageUrl());
							shareObject.setBitmap(puzzleUploadInfo.getmBitmap());
						}
						shareObject.setActivity(getActivity());
						umShareUtil.doShareAll(shareObject, list);
					}

                    //重置数据
                    sharePoi = -1;
                    // Clears the photo, channels, text and merchant label. It then lowers
                    // DyncListFragment's flag before switching the root activity to page 1.
                    imgUploadInfo = null;
                    dyncRcImg.setImageResource(R.drawable.dync_rc_img_addone);
                    dyncRcDel.setVisibility(View.GONE);
                    locationTV.setText(R.string.dync_edit_choose_merchant);
                    contentEt.setText("");
                    map = new HashMap<Integer, Integer>();
                    dyncRcWxBtn.getDrawable().setLevel(1);
                    dyncRcQqzoneBtn.getDrawable().setLevel(1);
                    dyncRcSnBtn.getDrawable().setLevel(1);

                    DyncListFragment.INTENT_REQ_HISTORY_FLAG = false;
                    ((RootViewActivity) getActivity()).switchPage(1);
				} else {
					toast("发送失败：" + msg);
				}
			}
		} else {
			toast("网络错误，请重试");
			// A release network error discards the draft the same way a success does and switches
			// pages, with no share.
			if (requestCode == HTTP_REQ_DYNC_REALSE) {
				//重置数据
				sharePoi = -1;
				imgUploadInfo = null;
				dyncRcImg.setImageResource(R.drawable.dync_rc_img_addone);
				dyncRcDel.setVisibility(View.GONE);
				contentEt.setText("");
				locationTV.setText(R.string.dync_edit_choose_merchant);
				map = new HashMap<Integer, Integer>();
				dyncRcWxBtn.getDrawable().setLevel(1);
				dyncRcQqzoneBtn.getDrawable().setLevel(1);
				dyncRcSnBtn.getDrawable().setLevel(1);
				DyncListFragment.INTENT_REQ_HISTORY_FLAG = false;
				((RootViewActivity) getActivity()).switchPage(1);
			}
		}
		// Only the release request restores the send button and closes progress; merchant lookups
		// leave them alone.
		if (requestCode == HTTP_REQ_DYNC_REALSE) {
			httpUtil.closeProgress();
			sureBtn.setClickable(true);
			sureBtn.setSelected(true);
		}
	}
	

	/**
	 * Static so it holds no implicit reference to the fragment; reference.get() can return null,
	 * and the resulting exception is caught and printed.
	 */
	private static class UIHandler extends Handler {

        WeakReference<DyncEditFragment> reference;
		public UIHandler(DyncEditFragment fragment) {
            reference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    try {
                        //如果未显示，则显示进度条
                        ArcProgressBar progressBar = reference.get().progressImg;
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        // Here obj is a bare Integer, unlike the map the other handler expects for
                        // message 2.
                        Integer progress = (Integer) msg.obj;
                        reference.get().imgUploadInfo.setState(2);
                        Log.d("Upload", progress.toString());
                        // Adds the value to the current progress rather than setting it, e.g.
                        // current 20 and message 30 give 50 out of a maximum of 100.
                        if (progressBar.getProgress()!=progress) {
                            reference.get().progressImg.setMax(100);
                            reference.get().progressImg.incrementProgressBy(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
		}
	}
}
