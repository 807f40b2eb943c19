package com.ralvador.photogenic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressUtils {

    /**
     * Scales the image so its longer side is at most maxSide pixels, then lowers the JPEG quality
     * in steps of 10 (down to 10) until it fits in maxKB kilobytes, and returns that JPEG decoded.
     * Null when the content does not decode.
     */
    public static Bitmap compressBySizeAndQuality(Uri uri, Context context, int maxSide, int maxKB) throws IOException {
        Bitmap bitmap = CustomBitmapFactory.getThumbnail(uri, maxSide, context);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > maxKB * 1024 && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
