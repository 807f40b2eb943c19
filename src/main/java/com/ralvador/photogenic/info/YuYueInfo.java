/*
 * Carries query fields plus paging values between Android components through Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle fields in the same order, and pageNo and
 * pageSize default to 0 and 5.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

public class YuYueInfo implements Parcelable {

    public String shootingplaceId;
    public String reserveDate; // 预约日期
    public String timePeriodId; // 时段Id
    public String portraitType; // 摄影类型
    public String artStyle; //艺术风格
    public String cityCode; // 城市代码
    public int pageNo = 0;
    public int pageSize = 5;

    /**
     * Android needs this static CREATOR to rebuild instances; it starts from the default
     * constructor, then overwrites every field from the parcel.
     */
    public static final Creator<YuYueInfo> CREATOR = new Creator<YuYueInfo>() {
        @Override
        public YuYueInfo[] newArray(int size) {
            return new YuYueInfo[size];
        }

        @Override
        public YuYueInfo createFromParcel(Parcel source) {
            YuYueInfo yuYueInfo = new YuYueInfo();
            // Reads in write order, which puts reserveDate and timePeriodId ahead of
            // shootingplaceId; changing either side alone shifts every value.
            yuYueInfo.reserveDate = source.readString();
            yuYueInfo.timePeriodId = source.readString();
            yuYueInfo.shootingplaceId = source.readString();
            yuYueInfo.portraitType = source.readString();
            yuYueInfo.artStyle = source.readString();
            yuYueInfo.cityCode = source.readString();
            yuYueInfo.pageNo = source.readInt();
            yuYueInfo.pageSize = source.readInt();
            return yuYueInfo;
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reserveDate);
        dest.writeString(timePeriodId);
        dest.writeString(shootingplaceId);
        dest.writeString(portraitType);
        dest.writeString(artStyle);
        dest.writeString(cityCode);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
    }
}
