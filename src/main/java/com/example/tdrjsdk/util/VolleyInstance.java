/*
 * Builds a single Volley RequestQueue and a Volley ImageLoader on the first getInstance call, then
 * returns the same object to every later caller whatever context they pass. The loader's cache
 * hands every get and put to an ImageMemoryCache, so its bitmaps stay in memory until the LRU
 * evicts them by byte size.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app, bound to the application context.
 */
public class VolleyInstance {
	private static VolleyInstance instance;
	private RequestQueue requestQueue;
	private com.android.volley.toolbox.ImageLoader imageLoader;

	private VolleyInstance(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		final ImageMemoryCache memoryCache = new ImageMemoryCache(context);
		imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue,
				new com.android.volley.toolbox.ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return memoryCache.getBitmapFromCache(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						memoryCache.addBitmapToCache(url, bitmap);
					}
				});
	}

	public static synchronized VolleyInstance getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the shared queue never holds on to the
			// activity that first asked for it. The method is synchronized so that two threads
			// cannot each build a queue.
			instance = new VolleyInstance(context.getApplicationContext());
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public com.android.volley.toolbox.ImageLoader getImageLoader() {
		return imageLoader;
	}
}
