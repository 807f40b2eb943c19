/*
 * Has two fields. A new instance has add false and a null imageUrl, so it counts as the
 * add-a-picture slot until setAdd(true).
 */
package com.ralvador.photogenic.info;

/**
 * 评价时附带的一张图片。add false marks the "add a picture" slot.
 */
public class CommentImageInfo {

    private boolean add = false;
    private String imageUrl;

    public CommentImageInfo() {
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
