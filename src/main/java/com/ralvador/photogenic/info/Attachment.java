/*
 * A bean that is only written to: setters fill url, type and pixel size, and the attachment list
 * of EditDyncInfo sends it out as JSON.
 */
package com.ralvador.photogenic.info;

/**
 * 发布动态时的一个附件。type 1 is the picked photo, 2 the puzzle image.
 */
public class Attachment {

    private String url;
    private int type;
    private int picWidth;
    private int picHeight;

    public Attachment() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }
}
