/*
 * Parcelable description of one attachment on a user post: its URL, a type code and the picture's
 * width and height. The Parcel constructor reads in the order writeToParcel writes, URL, type,
 * width, height, and CREATOR rebuilds instances and arrays.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户动态文件
 */

public class UserDyncAttachInfo implements Parcelable {

    String attachUrl;
    /**
     * Stored as int but exposed as Integer. setAttachType unboxes its argument, so passing null
     * throws a NullPointerException.
     */
    int attachType;
    /**
     * Width and height stay 0 until they are set or read from a Parcel.
     */
    int picWidth;
    int picHeight;

    public UserDyncAttachInfo() {
    }

    protected UserDyncAttachInfo(Parcel in) {
        attachUrl = in.readString();
        attachType = in.readInt();
        picWidth = in.readInt();
        picHeight = in.readInt();
    }

    public static final Creator<UserDyncAttachInfo> CREATOR = new Creator<UserDyncAttachInfo>() {
        @Override
        public UserDyncAttachInfo createFromParcel(Parcel in) {
            return new UserDyncAttachInfo(in);
        }

        @Override
        public UserDyncAttachInfo[] newArray(int size) {
            return new UserDyncAttachInfo[size];
        }
    };

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public Integer getAttachType() {
        return attachType;
    }

    public void setAttachType(Integer attachType) {
        this.attachType = attachType;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicWidth(int w) {
        this.picWidth = w;
    }

    public void setPicHeight(int h) {
        this.picHeight = h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachUrl);
        dest.writeInt(attachType);
        dest.writeInt(picWidth);
        dest.writeInt(picHeight);

    }
}
