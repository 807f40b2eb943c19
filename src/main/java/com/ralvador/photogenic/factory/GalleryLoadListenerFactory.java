/*
 * Maps a listener name to a GalleryLoadListener: "MasterImageLoadListener", matched ignoring case,
 * yields a new MasterImageLoadListener for the context, while null or any other name yields null,
 * which callers must handle.
 */
package com.ralvador.photogenic.factory;

import android.content.Context;

import com.ralvador.photogenic.listener.GalleryLoadListener;
import com.ralvador.photogenic.listener.impl.MasterImageLoadListener;

/**
 * 获取对应的加载图片时执行特殊动作的 GalleryLoadListener 实现
 */
public class GalleryLoadListenerFactory {
    public static GalleryLoadListener getInstance(String ClassName, Context context){
        if (ClassName != null && ClassName.equalsIgnoreCase("MasterImageLoadListener")){
            return new MasterImageLoadListener(context);
        }else{
            return null;
        }
    }
}
