package com.example.tdrjsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File step of ImageLoader. Each image is stored as PNG under dir, named as
 * ImageLoader.getPathFromUrl names it.
 */
public class ImageFileCache {
	private String dir;

	public ImageFileCache(String dir) {
		this.dir = dir;
	}

	/**
	 * Null when the file is missing or does not decode.
	 */
	public Bitmap getImage(String url) {
		File file = new File(dir, ImageLoader.convertUrlToFileName(url));
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		File file = new File(dir, ImageLoader.convertUrlToFileName(url));
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
