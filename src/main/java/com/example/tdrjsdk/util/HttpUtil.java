/*
 * Runs GET or POST requests on a new thread per call through HttpResponseValue and parses each
 * response as JSON. It posts the result, tagged with the caller's request code, to a Handler that
 * closes the progress dialog and then notifies the single registered httpRequestListener. Image
 * loading goes through Volley, either straight into an ImageView or as a bitmap callback.
 * getInstance keeps one static instance built on the application context.
 */
package com.example.tdrjsdk.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.example.tdrjsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	HttpResponseValue httpResponse;
	JSONObject json;
	Context mContext;
	/**
	 * Charset passed to every GET and POST.
	 */
	String defCharset="GBK";
	RequestQueue queue;
	/**
	 * Passed through unchanged to every HttpResponseValue call.
	 */
	public int timeout=10000;
	httpRequestListener RequestListener;
	public final int VOLLEY_REQUEST_IMAGE_LOADER=1;
	public final int VOLLEY_REQUEST_IMAGE_REQUEST=2;
	com.android.volley.toolbox.ImageLoader iLoader;
	com.android.volley.toolbox.ImageLoader.ImageListener listener;
	public int defalutImage;
	ImageView image;
	public Dialog dialog;
	/**
	 * Created without a Looper, so it binds to the thread that constructs HttpUtil, and listeners
	 * run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			HttpUtil.this.closeProgress();
			HttpUtil.this.onAfterHttpRequest(msg.what, msg.obj);
		};
	};
	static HttpUtil httpUtil;
	public static boolean load = false;
	public boolean dismissDialog = false;
	ProgressBar progress;
	/**
	 * The first call fixes the instance, and contexts passed later are ignored.
	 */
	public static HttpUtil getInstance(Context context) {
		if (httpUtil == null) {
			httpUtil = new HttpUtil(context.getApplicationContext());
		}
		return httpUtil;
	}
	
	
	public HttpUtil(Context context) {
		super();
		this.mContext = context;
		dismissDialog = false;
		init();
	}
	
	public void init(){
		httpResponse = new HttpResponseValue(mContext);
	}
	
	/**
	 * A true isGetOrPost sends a GET, and false sends a POST with postParams. The request code
	 * goes into msg.what before parsing, so an unparsable body still reaches the listener with its
	 * code and a null object. The json field is overwritten by each completed request.
	 */
	public void HttpRequest(boolean isGetOrPost, String path, String postParams, final int name){
		Thread thread = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				String jsonResult;
				if(isGetOrPost){
					jsonResult=httpResponse.getHttp(path, defCharset, timeout);
				}else{
					jsonResult=httpResponse.postHttp(path,postParams, defCharset, timeout);
				}
				try {
					Log.i("response",""+jsonResult);
					msg.what=name;
					json = new JSONObject(jsonResult);
					msg.obj = json;
				} catch (JSONException e) {
					msg.obj = null;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	public void setHttpImage(ImageView view, String url){
		httpResponse.setHttpImage(view, url);
	}
	
	/**
	 * Type 1 loads into the view, which must be an ImageView, with defalutImage for both loading
	 * and error. Type 2 requests a full-size RGB_565 bitmap, because Volley treats 0x0 as no size
	 * limit, and hands it to the listener; errors are only logged. Any other type does nothing.
	 */
	public void RequestVolleyImage(Context mContext,int type,String url,View view,final onLoadImageListener listeners){
		queue=VolleyInstance.getInstance(mContext.getApplicationContext()).getRequestQueue();
		switch (type) {
		case VOLLEY_REQUEST_IMAGE_LOADER:
			image = (ImageView) view;
			iLoader=VolleyInstance.getInstance(mContext).getImageLoader();
			listener = com.android.volley.toolbox.ImageLoader.getImageListener(image, defalutImage, defalutImage);
			iLoader.get(url, listener);
			break;
		case VOLLEY_REQUEST_IMAGE_REQUEST:
			ImageRequest iRequest=new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					if(listeners!=null){
						listeners.onGetImage(response);
					}
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("error", ""+error.getMessage());
				}
			});
			queue.add(iRequest);
			break;
		default:
			break;
		}
		
	}


	/**
	 * Must run before showProgress, which uses dialog without a null check. The dialog is built
	 * once and reused.
	 */
	public void initProgress(){
		if(dialog == null){
			dialog = new Dialog(mContext,R.style.dialog_mine);
			dialog.setContentView(R.layout.dialog_progress);
			progress = (ProgressBar) dialog.getWindow().findViewById(R.id.app_progressImg);
			dialog.setCancelable(true);
		}
	}

	public void showProgress(){
		if(!dialog.isShowing()){
			try {
				dialog.show();
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_anim);
				progress.startAnimation(animation);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing. The handler calls this
	 * before every listener callback.
	 */
	public void closeProgress(){
		if(dialog!=null&&dialog.isShowing()){
			try {
				dialog.dismiss();
				progress.clearAnimation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void setOnHttpRequestListener(httpRequestListener RequestListener){
		this.RequestListener = RequestListener;
	}
	
	/**
	 * Called on the handler's thread once per finished request.
	 */
	public void onAfterHttpRequest(int name, Object obj){
		if(RequestListener!=null)
			RequestListener.onAfterHttpRequest(name, obj);
	}

	/**
	 * 请求监听
	 */
	public static interface httpRequestListener{
		void onAfterHttpRequest(int name, Object obj);
	}
	
	public interface onLoadImageListener{
		void onGetImage(Bitmap bitmap);
	}
}
