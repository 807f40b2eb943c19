/*
 * A bean with public fields for a followed user, Parcelable so friend lists can pass between
 * components. The Parcel constructor reads tabType, followedUserId, remarkName, remarkNameAlpha
 * and avatar in the exact order writeToParcel writes them.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注的好友。tabType 0 is a friend row, 3 the "no result" row of a search.
 */
public class FriendInfo implements Parcelable {

    public int tabType;
    public String followedUserId;
    public String remarkName;
    public String remarkNameAlpha; // 备注名首字母，A-Z 或 "#"
    public String avatar;

    public FriendInfo() {
    }

    /**
     * Builds a row that has only a type, for example new FriendInfo(3) for the no-result row,
     * leaving every string null.
     */
    public FriendInfo(int tabType) {
        this.tabType = tabType;
    }

    protected FriendInfo(Parcel in) {
        tabType = in.readInt();
        followedUserId = in.readString();
        remarkName = in.readString();
        remarkNameAlpha = in.readString();
        avatar = in.readString();
    }

    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel in) {
            return new FriendInfo(in);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tabType);
        dest.writeString(followedUserId);
        dest.writeString(remarkName);
        dest.writeString(remarkNameAlpha);
        dest.writeString(avatar);
    }
}
