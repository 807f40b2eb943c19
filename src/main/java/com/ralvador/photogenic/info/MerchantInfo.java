/*
 * A Parcelable merchant summary with merchantId, merchantNameCh and dist, written and read back in
 * that order. merchantId has only a setter, and the other two have only getters.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文章所属商家
 */
public class MerchantInfo implements Parcelable {

    /**
     * The empty defaults keep both strings non-null in a freshly built instance.
     */
    String merchantId = "";
    String merchantNameCh = "";
    int dist; // 距离，单位米

    public MerchantInfo() {
    }

    protected MerchantInfo(Parcel in) {
        merchantId = in.readString();
        merchantNameCh = in.readString();
        dist = in.readInt();
    }

    public static final Creator<MerchantInfo> CREATOR = new Creator<MerchantInfo>() {
        @Override
        public MerchantInfo createFromParcel(Parcel in) {
            return new MerchantInfo(in);
        }

        @Override
        public MerchantInfo[] newArray(int size) {
            return new MerchantInfo[size];
        }
    };

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantNameCh() {
        return merchantNameCh;
    }

    public int getDist() {
        return dist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantId);
        dest.writeString(merchantNameCh);
        dest.writeInt(dist);
    }
}
