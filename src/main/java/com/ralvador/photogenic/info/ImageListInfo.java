/*
 * Has getters only. nickName starts as an empty string, so it is not null when parsing doesn't set
 * it.
 */
package com.ralvador.photogenic.info;

/**
 * 商家主页的图片及其上传者昵称
 */
public class ImageListInfo {

    private String attachUrl;
    private String nickName = "";

    public String getAttachUrl() {
        return attachUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
