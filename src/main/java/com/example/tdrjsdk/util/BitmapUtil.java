package com.example.tdrjsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * Decodes the file at most maxW pixels wide, keeping the aspect ratio. The bounds are read
	 * first so a large file is subsampled before it is loaded. Null when the file does not decode.
	 */
	public static Bitmap createBitmap(String path, int maxW) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxW) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && bitmap.getWidth() > maxW) {
			int h = bitmap.getHeight() * maxW / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, maxW, h, true);
		}
		return bitmap;
	}

	/**
	 * JPEG at quality 100.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
