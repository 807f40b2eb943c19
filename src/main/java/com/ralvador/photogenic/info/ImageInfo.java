/*
 * Serializable because ImagePresentFragment puts a list of these into its arguments Bundle. imgUrl
 * is public and also has accessors.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

/**
 * 一张图片的地址，用于图片浏览
 */
public class ImageInfo implements Serializable {

    public String imgUrl;

    public ImageInfo() {
    }

    public ImageInfo(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
