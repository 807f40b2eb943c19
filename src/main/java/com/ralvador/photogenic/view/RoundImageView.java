package com.ralvador.photogenic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.tdrjsdk.view.CircularImage;

/**
 * The round avatar of the personal centre; the circle drawing is CircularImage's.
 */
public class RoundImageView extends CircularImage {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
