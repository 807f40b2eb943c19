/*
 * Loads images asynchronously: loadDrawable returns a cached Drawable at once when it has one, and
 * otherwise returns null and delivers the result later through ImageCallback. After the in-memory
 * soft-reference cache it tries a file on disk, either a plain local path or a saved copy under
 * the app's pictures folder, and then a network download that is written to that folder and
 * decoded. Two static thread pools and a static task list are shared by all instances, and the
 * task list keeps one pending request per URL. Anything past the memory cache runs only on Wi-Fi
 * or when canDownload is true, and netType is set only by initNet.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.example.tdrjsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	/**
	 * Stays -1 until the first loadDrawable call, which sets it to the screen width and reads
	 * canDownload from resources at the same time.
	 */
	public static int WIDTH = -1;
	public static int WAP = 2;
	public static int NET = 3;
	public static int WIFI = 1;
	public static int NET_NONE = -1;
	public static String app_dir = null;

	/**
	 * URLs whose load is queued or running; each entry is removed when its result message is
	 * handled.
	 */
	private static ArrayList<String> taskList = new ArrayList<String>();
	private static ThreadPoolExecutor executor;
	private static ThreadPoolExecutor localExecutor;
	public static boolean canDownload = false;// 是否在非WiFi时下载

	/**
	 * Stays -1 (NET_NONE) until initNet runs, so until then loadDrawable goes past the cache only
	 * if canDownload is true.
	 */
	public static int netType = -1;
	public static void initNet(Context context) {
		netType = getAPNType(context);
		System.out.println("init net.." + netType);
	}
	/**
	 * Mobile networks whose extra info is "cmnet" give NET, and other mobile networks give WAP.
	 * Wi-Fi gives WIFI; anything else, or no active network, gives NET_NONE. A mobile network
	 * with no extra info gives WAP.
	 */
	public static int getAPNType(Context context) {
		int netType = NET_NONE;
		ConnectivityManager connMgr = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null) {
			int nType = networkInfo.getType();
			System.out.println("networkInfo.getExtraInfo() is "
					+ networkInfo.getExtraInfo());
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					netType = NET;
				} else {
					netType = WAP;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = WIFI;
			}
		}
		return netType;
	}

	/**
	 * Per instance, so each loader has its own memory cache; soft references let the garbage
	 * collector reclaim images when memory runs low.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private BlockingQueue queue;

	public AsyncImageLoader() {
		// The pools are static and created only by the first instance; in later instances queue
		// stays null. With an unbounded queue, each pool runs at most its 4 core threads.
		if (executor == null) {
			queue = new LinkedBlockingQueue();
			executor = new ThreadPoolExecutor(4, 5, 180, TimeUnit.SECONDS,
					queue);
			localExecutor = new ThreadPoolExecutor(4, 5, 180, TimeUnit.SECONDS,
					new LinkedBlockingQueue());
		}
	}

	public static String getPictureDir() {
		return Environment.getExternalStorageDirectory() + "/" + app_dir;
	}

	public Drawable loadDrawable( final Context context, final String imageUrl,
			final ImageCallback imageCallback) {

		if (WIDTH == -1) {
			WIDTH = DensityUtil.getScreenWidth(context);
			canDownload = context.getResources().getBoolean(
					R.bool.image_loader_candownload);
		}
		if (app_dir == null) {
			app_dir = context.getPackageName() + "/pictures/";
		}
		System.out.println("width=" + WIDTH);
		if (imageUrl == null)
			return null;

		// 1.如果缓存存在，直接从缓存取
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			// A cleared reference falls through to a reload, and the finished load overwrites the
			// stale map entry.
			if (drawable != null) {
				System.out.println("drawawble ,from soft_reference");
				return drawable;
			}
		}
		// 2.如果无网要显示，且到这时，则无图像显示
		if (canDownload || netType == WIFI) {

		} else
			return null;

		// Created on the calling thread, so loadDrawable must run on a thread with a looper, and
		// the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				taskList.remove(imageUrl);
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// 在任务列表中存在，直接返回null
		if (taskList.contains(imageUrl))
			return null;

		// Added before any work is queued, so repeat calls for the same URL return null until the
		// handler removes it.
		taskList.add(imageUrl);
		// 1.缓存没有，任务列表中不存在，是本地文件，从本地加载
		if (canFromLocal(imageUrl, context)) {
			localExecutor.execute(new Runnable() {
				public void run() {
					// A file that does not decode gives null; it is still wrapped and cached,
					// which counts as a miss on the next call.
					Drawable drawable = loadImageFromFile(getLocalStr(context,imageUrl));
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			});
			return null;
		} else {

			// 2.缓存没有，任务列表中不存在，是网址，从网络加载
			executor.execute(new Runnable() {
				public void run() {
					Drawable drawable = loadImageFromUrl(context, imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			});
			return null;
		}
	}

	/** 根据传入的String找到文件 */
	public static String getLocalStr( Context context,String fileUrl) {
		// 1.是本地图片，直接显示
		if (!URLUtil.isNetworkUrl(fileUrl) && new File(fileUrl).exists())
			return fileUrl;

		// 2.在cache目录找，存在返回路径，在/pictures目录找，存在返回路径
		if (fileUrl == null || fileUrl.length() == 0)
			return null;
		String fileName = fileUrl.replaceAll("[:/?]", "_");
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return android.os.Environment
					.getExternalStorageDirectory() + "/" + app_dir + fileName;
		} else {
			// Without mounted external storage the app cache directory is used, so the same URL
			// maps to a different path depending on storage state.
			return context.getCacheDir() + "/" + app_dir + fileName;
		}
	}
	//是否为本地文件
	 private boolean canFromLocal(String url,Context context){
		
		// True when the URL is an existing plain local file or a copy saved earlier exists.
		String filePath=getLocalStr( context,url);
			
		   if(filePath==null)
			   return false;
		   File file=new File(filePath);
		  return file.exists();
		 }
	public static void clearTask(){
		// Clears the shared task list and pending network jobs; jobs already running still post
		// their results, and queued local-file jobs are kept.
		taskList.clear();
		if(executor!=null&&executor.getQueue()!=null)
			executor.getQueue().clear();
		
	}

	/**
	 * A saved copy that does not decode is deleted, so the next request downloads it again; a
	 * plain local file is kept. An Error such as out-of-memory retries with a bitmap scaled to
	 * WIDTH.
	 */
	public static Drawable loadImageFromFile(String path) {
		Drawable drawable = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				File f = new File(path);
				if (path.contains("/" + app_dir))
					f.delete();
			} else {
				System.out.println("drawawble ,from local");
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
		} catch (Error error) {
			// 内存不足时按屏幕宽度缩放后重新加载
			Bitmap bitmap = BitmapUtil.createBitmap(path, WIDTH);
			if (bitmap == null) {
				File f = new File(path);
				if (path.contains("/" + app_dir))
					f.delete();
			} else
				drawable = new BitmapDrawable(bitmap);
		}
		return drawable;

	}

	// 下载单个的图片并保存，或者直接从本地获取
	public static Drawable loadImageFromUrl(Context context,String url) {
		if (url == null)
			return null;
		// 1.是本地图片，直接显示
		if (!URLUtil.isNetworkUrl(url) && URLUtil.isFileUrl(Uri.fromFile(new File(url)).getPath())
				&& new File(url).exists()) {
			// An existing plain file path is decoded scaled to WIDTH and is never copied into the
			// pictures folder.
			return new BitmapDrawable(BitmapUtil.createBitmap(url, WIDTH));
		}
		String filePath = getLocalStr( context,url);
		// 2.路径为空，返回空
		if (filePath == null)
			return null;
		File file = new File(filePath);
		// 3.是已保存的网络图地址，不是文件夹存在，直接从文件夹加载
		if (!file.exists() && !file.isDirectory()) {
		} else {
			return loadImageFromFile(filePath);
		}
		Drawable drawable = null;
		try {
			// 不存在这样的父目录，创建
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Copies the stream into the file one byte at a time, then decodes it. Any exception
			// leaves the result null and deletes the partial file.
			FileOutputStream fos = new FileOutputStream(file);
			URL realUrl = new URL(url);
			InputStream is = realUrl.openStream();
			int data = is.read();

			while (data != -1) {
				fos.write(data);
				data = is.read();
			}

			fos.close();
			is.close();
			drawable = loadImageFromFile(filePath);

		} catch (Exception e) {
			Log.e(TAG, e.toString() + "");
			file.delete();
		} catch (Error error) {
		}
		return drawable;
	}

	public interface ImageCallback {
		/**
		 * imageUrl is passed back so a callback shared by several requests can tell which one
		 * finished; imageDrawable may be null.
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
