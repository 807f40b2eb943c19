/*
 * A Parcelable holder for a merchant's id, name and discount title; only the name has a setter.
 * The three strings are written and read back in the same order: id, name, title.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态、约拍所在的商家
 */
public class MerchantDetail implements Parcelable {

    /**
     * Strings start empty: callers compare merchantName with equals("") unchecked.
     */
    private String merchantId = "";
    private String merchantName = "";
    private String discountTitle = "";

    public MerchantDetail() {
    }

    /**
     * Reading replaces the empty defaults with whatever was written, including null if a null name
     * had been set before writing.
     */
    protected MerchantDetail(Parcel in) {
        merchantId = in.readString();
        merchantName = in.readString();
        discountTitle = in.readString();
    }

    public static final Creator<MerchantDetail> CREATOR = new Creator<MerchantDetail>() {
        @Override
        public MerchantDetail createFromParcel(Parcel in) {
            return new MerchantDetail(in);
        }

        @Override
        public MerchantDetail[] newArray(int size) {
            return new MerchantDetail[size];
        }
    };

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Passing null here breaks the callers that call equals on merchantName.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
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
        dest.writeString(merchantId);
        dest.writeString(merchantName);
        dest.writeString(discountTitle);
    }
}
