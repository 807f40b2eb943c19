package com.ralvador.photogenic.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap2Bytes(Bitmap), JPEG at quality 100, comes from the library copy; this adds a chosen
 * quality.
 */
public class BitmapUtil extends com.example.tdrjsdk.util.BitmapUtil {

    public static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }
}
