/*
 * Full-size image viewer: onCreateView loads the URL that getInstance stored into the ImageView,
 * using order_bg as both the loading and the failure image, and getBitMap returns whatever bitmap
 * the view currently holds.
 */
package com.ralvador.photogenic.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvador.photogenic.R;

/**
 * 大图查看
 */
public class ImageViewFragment extends BaseFragment{

    ImageView   imageView;
    String      imageUrl;
    /**
     * imageUrl is kept in the arguments, so create this fragment through getInstance.
     */
    public static ImageViewFragment getInstance(String imageUrl){
        ImageViewFragment newFragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        newFragment.setArguments(args);
        return  newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imageview, container, false);
        imageView = (ImageView)view.findViewById(R.id.fragment_img_view);
        imageUrl = getArguments().getString("imageUrl");
        displayImageByImageLoader(R.drawable.order_bg, R.drawable.order_bg, imageUrl, imageView);
        return view;
    }

    /**
     * Works only after onCreateView has set imageView. Before the download ends, the bitmap
     * returned is the placeholder's, and the cast expects the drawable to be a BitmapDrawable.
     */
    public Bitmap getBitMap(){
        BitmapDrawable   bd = (BitmapDrawable)imageView.getDrawable();
        return bd.getBitmap();
    }

}
