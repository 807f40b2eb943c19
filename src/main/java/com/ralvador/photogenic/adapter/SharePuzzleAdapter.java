/*
 * Builds a standalone share view from a bitmap and a merchant name, inflated with the context
 * given to the constructor.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.photogenic.R;

public class SharePuzzleAdapter {
    Context context;

    public SharePuzzleAdapter(Context context) {
        this.context = context;
    }

    public View intDefaultView(Bitmap bitmap, String merchantName){
        // Inflated with no parent, so the caller receives a detached view and decides where, or
        // whether, to attach and measure it.
        View view = LayoutInflater.from(context).inflate(R.layout.share_default_puzzle,null);
        TextView merchantNameTv = (TextView) view.findViewById(R.id.puzzle_merchant_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.puzzle_img);
        imageView.setImageBitmap(bitmap);
        merchantNameTv.setText(merchantName);
        return view;
    }
}
