/*
 * Carries one user's profile and follow state, and implements Parcelable. writeToParcel writes six
 * values and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Changing either side alone shifts every later value.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息（点赞人、评论人、发布人、推荐好友）
 */
public class UserDetail implements Parcelable {

    /**
     * Strings start empty: callers test userId with equals unchecked. sex may stay null
     * (1 male, 2 female); relaType is 1 nearby, 2 weibo, 3 contacts.
     */
    private String userId = "";
    private String nickName = "";
    private String avatar = "";
    private Integer sex;
    private int relaType;
    /**
     * Parcelled as one byte, 1 or 0. On reading, any non-zero byte counts as true.
     */
    private boolean isFollowed;

    public UserDetail() {
    }

    /**
     * A string written as null reads back as null, replacing the empty-string defaults the fields
     * start with.
     */
    protected UserDetail(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        // readValue brings back a null sex as null.
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
        relaType = in.readInt();
        isFollowed = in.readByte() != 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public int getRelaType() {
        return relaType;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        // writeValue, not writeInt, so a null sex survives. writeInt would unbox it and throw.
        dest.writeValue(sex);
        dest.writeInt(relaType);
        dest.writeByte((byte) (isFollowed ? 1 : 0));
    }
}
