/*
 * A process-wide singleton that loads bitmaps into ImageViews. addTask shows memory-cache hits and
 * drawable resource names at once; otherwise it shows the IGetImage placeholder and queues the
 * request keyed by its view. doTask submits queued requests to a fixed thread pool, where
 * getBitmap tries the memory cache, then the file cache, then a download, and a per-request
 * Handler delivers the bitmap. Each view's tag holds its current URL, so results for views rebound
 * to another URL are discarded. lock and unlock pause and resume submission.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader{
	public static class ImageLoaderTag{
		public String url;
		public ImageView imageView;
		public int position = 0;
		public Serializable tag;
	}
	
	public String getPathFromUrl(String url) {
		return app_dir + "/" + convertUrlToFileName(url);
	}

	public static String convertUrlToFileName(String url) {
		return url.replaceAll("[:/?]", "_");
	}

	public String getAppdir(){
		return app_dir;
	}
	
	private ExecutorService executorService;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**
	 * Keyed by view, so a second addTask for the same view before doTask replaces the earlier
	 * request.
	 */
	private HashMap<ImageView, ImageLoaderTag> taskMap;
	private String app_dir = null;
	private boolean allowLoad = true;
	private IGetImage getDefaultImage;
	private static ImageLoader instance;
	
	/**
	 * The pool has one thread more than the CPU count. The file cache lives on external storage in
	 * a pictures folder under the package name.
	 */
	private ImageLoader(Context context){
		int cpuNums = Runtime.getRuntime().availableProcessors();  
		app_dir = Environment.getExternalStorageDirectory()+"/"
				+context.getPackageName()+"/pictures/";
		executorService = Executors.newFixedThreadPool(cpuNums+1);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache(app_dir);
		taskMap = new HashMap<ImageView, ImageLoaderTag>();
	}
	
	/**
	 * The first context passed fixes the cache directory.
	 */
	public static ImageLoader getInstance(Context context){
		if(instance==null){
			instance = new ImageLoader(context);
		}
		return instance;
	}
	
	/**
	 * Unlike unlock, this re-enables loading without submitting requests queued while locked.
	 */
	public void restore(){
		this.allowLoad = true;
	}
	
	public void lock(){
		this.allowLoad = false;
	}
	
	public void unlock(){
		this.allowLoad = true;
		doTask();
	}
	
	public void setGetDefaultImage(IGetImage getDefaultImage) {
		this.getDefaultImage = getDefaultImage;
	}

	public IGetImage getGetDefaultImage() {
		return getDefaultImage;
	}

	/**
	 * The tag is set to the URL before anything else, because TaskHandler compares against it to
	 * drop stale results. A URL without '/' is looked up as a drawable name, for example "icon".
	 * If no such drawable exists (id 0), the request falls through to the download queue.
	 */
	public void addTask(ImageLoaderTag param){
		Bitmap bitmap = memoryCache.getBitmapFromCache(param.url);
		param.imageView.setTag(param.url);
		if(bitmap!=null){
			param.imageView.setImageBitmap(bitmap);
			if(getDefaultImage!=null){
				getDefaultImage.onAfterLoad(param);
			}
		}else{
			if(param.url!=null&&!param.url.contains("/")){//如果不是网络地址 或者 本地路径
				//那么就为资源图片名
				int resId = param.imageView.getResources().getIdentifier(param.url, "drawable", param.imageView.getContext().getPackageName());
				if(resId > 0){//如果存在此资源图片
					param.imageView.setImageResource(resId);
					if(getDefaultImage!=null){
						getDefaultImage.onAfterLoad(param);
					}
					return;
				}
			}
			if(getDefaultImage!=null){
				param.imageView.setImageResource(getDefaultImage.getDefaultImg(param.imageView.getId(), param.position, param.tag));
			}
			synchronized (taskMap) {
				taskMap.put(param.imageView, param);
			}
			if(allowLoad)
				doTask();
		}
	}
	
	/**
	 * Submits every queued request once and then empties the map, holding the lock so addTask
	 * cannot insert in between.
	 */
	private void doTask(){
		synchronized (taskMap) {
			Collection<ImageView> con = taskMap.keySet();
        	for(ImageView imageView : con){
        		loadImage(taskMap.get(imageView));
        	}
			taskMap.clear();
		}
	}
	
	/**
	 * The TaskHandler is created here, so it binds to the Looper of the thread calling addTask or
	 * unlock.
	 */
	private void loadImage(ImageLoaderTag param){
		TaskHandler handler = new TaskHandler(param);
		handler.setGetDefaultImage(getDefaultImage);
		executorService.submit(new TaskWithResult(handler, param.url));
	}
	
	private void loadImage(String url, ImageView img){
		executorService.submit(new TaskWithResult(new TaskHandler(getDefaultImage, url, img), url));
	}

	/**
	 * Runs on a pool thread. Downloaded bitmaps are saved to both caches, and file-cache hits are
	 * copied into memory.
	 */
	private Bitmap getBitmap(String url){
		Bitmap result = memoryCache.getBitmapFromCache(url);//通过url得到缓存的图片
    	if(result == null){
    		result = fileCache.getImage(url);//通过url从sd卡中得到缓存
    		if(result == null){
    			result = ImageGetFromHttp.downloadBitmap(url);//直接通过url从网络中下载
    			if(result != null){
    				fileCache.saveBitmap(result, url);//保存图片到sd卡
    				memoryCache.addBitmapToCache(url, result);//缓存图片
    			}
    		}else{
    			memoryCache.addBitmapToCache(url, result);
    		}
    	}
    	return result;
	}
	
	
	/**
	 * call runs on a pool thread and hands the bitmap, or null, to the handler's thread as
	 * msg.obj.
	 */
	private class TaskWithResult implements Callable<String>{
		private Handler handler;
		private String url;
		public TaskWithResult(Handler handler,String url){
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception {
			Message msg = new Message();
			msg.obj = getBitmap(url);
			handler.sendMessage(msg);
			return url;
		}
	}
	
	private static class TaskHandler extends Handler{
		String url;
		ImageView img;
		private ImageLoaderTag tag;
		private IGetImage getDefaultImage;
		
		public TaskHandler(String url, ImageView img) {
			this.url = url;
			this.img = img;
		}
		
		public TaskHandler(ImageLoaderTag tag) {
			this.tag = tag;
			this.url = tag.url;
			this.img = tag.imageView;
		}
		
		public TaskHandler(IGetImage getDefaultImage, String url, ImageView img) {
			this.url = url;
			this.img = img;
			this.setGetDefaultImage(getDefaultImage);
		}

		public void setGetDefaultImage(IGetImage getDefaultImage) {
			this.getDefaultImage = getDefaultImage;
		}
		
		/**
		 * Applies the result only if the view's tag still equals this request's URL. A null bitmap
		 * shows the placeholder, and onAfterLoad then gets the original request tag.
		 */
		@Override
		public void handleMessage(Message msg){
			if(img.getTag().equals(url)){
				if(msg.obj!=null){
					Bitmap bitmap = (Bitmap) msg.obj;
					img.setImageBitmap(bitmap);
				}else if(getDefaultImage!=null){
					img.setImageResource(getDefaultImage.getDefaultImg(img.getId(),tag.position,tag.tag));
				}
				if(getDefaultImage!=null){
					getDefaultImage.onAfterLoad(tag);
				}
			}
		}
	}
	
	/**
	 * Implemented by BaseAdapter: it supplies placeholder drawables for a view, position and tag,
	 * and is told after each image is set.
	 */
	public interface IGetImage{
		int getDefaultImg(int resId, int position, Serializable tag);
		void onAfterLoad(ImageLoaderTag param);
	}

}
