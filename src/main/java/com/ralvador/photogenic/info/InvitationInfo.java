/*
 * Model for an invitation (约拍) that can be parceled between components. The strings default to "",
 * while the attachment list and the two nested objects default to null. The Parcel constructor
 * reads what writeToParcel writes, in the same order: five strings, the typed attachment list,
 * fromUser, then merchantInfo. CREATOR rebuilds single instances and arrays.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InvitationInfo implements Parcelable {

    private String id = ""; //约拍ID
    private String content = "";
    private String postCityName = "";
    private String postPlaceName = "";
    private String createTime = "";
    /**
     * Starts null. writeTypedList records null as a marker and createTypedArrayList turns it back
     * into null, so null survives a round trip.
     */
    private List<UserDyncAttachInfo> bsUserDyncAttachList;
    private UserDetail fromUser; // 发单人信息
    private MerchantDetail merchantInfo; // 商家信息

    public InvitationInfo() {
    }

    protected InvitationInfo(Parcel in) {
        id = in.readString();
        content = in.readString();
        postCityName = in.readString();
        postPlaceName = in.readString();
        createTime = in.readString();
        // The list is read with UserDyncAttachInfo.CREATOR directly, because writeTypedList stores
        // no class names; every element must therefore be that type.
        bsUserDyncAttachList = in.createTypedArrayList(UserDyncAttachInfo.CREATOR);
        fromUser = in.readParcelable(UserDetail.class.getClassLoader());
        merchantInfo = in.readParcelable(MerchantDetail.class.getClassLoader());
    }

    public static final Creator<InvitationInfo> CREATOR = new Creator<InvitationInfo>() {
        @Override
        public InvitationInfo createFromParcel(Parcel source) {
            return new InvitationInfo(source);
        }

        @Override
        public InvitationInfo[] newArray(int size) {
            return new InvitationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(postCityName);
        dest.writeString(postPlaceName);
        dest.writeString(createTime);
        dest.writeTypedList(bsUserDyncAttachList);
        // Nested objects are written with flags 0 rather than the incoming flags. On reading,
        // their class loaders are supplied so their CREATORs can be found.
        dest.writeParcelable(fromUser, 0);
        dest.writeParcelable(merchantInfo, 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostCityName() {
        return postCityName;
    }

    public void setPostCityName(String postCityName) {
        this.postCityName = postCityName;
    }

    public String getPostPlaceName() {
        return postPlaceName;
    }

    public void setPostPlaceName(String postPlaceName) {
        this.postPlaceName = postPlaceName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<UserDyncAttachInfo> getBsUserDyncAttachList() {
        return bsUserDyncAttachList;
    }

    public void setBsUserDyncAttachList(List<UserDyncAttachInfo> bsUserDyncAttachList) {
        this.bsUserDyncAttachList = bsUserDyncAttachList;
    }

    public UserDetail getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserDetail fromUser) {
        this.fromUser = fromUser;
    }

    public MerchantDetail getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantDetail merchantInfo) {
        this.merchantInfo = merchantInfo;
    }
}
