/*
 * Stand-in for the PhotoPicker library's ImageCaptureManager (not served by any registry). It
 * keeps the path of the photo being taken across a state save and restore; the app never starts
 * a capture through it, so the path stays unset unless a saved state brings one back.
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.os.Bundle;

public class ImageCaptureManager {

    private static final String KEY_PHOTO_PATH = "mCurrentPhotoPath";

    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (currentPhotoPath != null) {
            savedInstanceState.putString(KEY_PHOTO_PATH, currentPhotoPath);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }
}
