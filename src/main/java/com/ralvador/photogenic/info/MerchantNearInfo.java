/*
 * A Parcelable search result for a nearby merchant. The Parcel constructor and writeToParcel
 * handle id, merchantName, landmarkAddress, signed and discountTitle in the same order.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附近的商家（搜索结果）。An empty merchantName marks the "create a place" row.
 */
public class MerchantNearInfo implements Parcelable {

    /**
     * Unlike MerchantDetail, these strings start null.
     */
    private String id;
    private String merchantName;
    private String landmarkAddress;
    private boolean signed; // 签约商家才有优惠
    private String discountTitle;

    public MerchantNearInfo() {
    }

    protected MerchantNearInfo(Parcel in) {
        id = in.readString();
        merchantName = in.readString();
        landmarkAddress = in.readString();
        // The boolean travels as one byte: 1 is written for true and 0 for false, and any non-zero
        // byte reads back as true.
        signed = in.readByte() != 0;
        discountTitle = in.readString();
    }

    public static final Creator<MerchantNearInfo> CREATOR = new Creator<MerchantNearInfo>() {
        @Override
        public MerchantNearInfo createFromParcel(Parcel in) {
            return new MerchantNearInfo(in);
        }

        @Override
        public MerchantNearInfo[] newArray(int size) {
            return new MerchantNearInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Setting an empty name turns this into the create-a-place row.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getLandmarkAddress() {
        return landmarkAddress;
    }

    public boolean isSigned() {
        return signed;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(merchantName);
        dest.writeString(landmarkAddress);
        dest.writeByte((byte) (signed ? 1 : 0));
        dest.writeString(discountTitle);
    }
}
