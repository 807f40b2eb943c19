/*
 * Holds one user post with its author, merchant, attachments, comments, praise and follow state,
 * and implements Parcelable. writeToParcel writes twelve values and the Parcel constructor reads
 * them back in the same order. UserDetail, MerchantDetail and CommentListInfo travel through their
 * own parceling and attachments through UserDyncAttachInfo.CREATOR. Setters cover only the comment
 * list, comment count, praise count, praised, followed and distance, so those are the fields that
 * can change after loading.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用户动态
 */
public class UserDyncInfo implements Parcelable {

    /**
     * merchantDetail starts as a new instance, since callers read it without a null test.
     * praiseNum is boxed and may stay null. distance is in metres.
     */
    private String id;
    private UserDetail userDetail;
    private MerchantDetail merchantDetail = new MerchantDetail();
    private List<UserDyncAttachInfo> bsUserDyncAttachList;
    private CommentListInfo commentInfo;
    /**
     * A primitive int that reads 0 when absent, unlike the boxed praiseNum, which can stay null.
     */
    private int commentNum;
    private Integer praiseNum;
    private boolean praised;
    private boolean followed;
    private String content;
    private String createTime;
    private double distance;

    public UserDyncInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected UserDyncInfo(Parcel in) {
        id = in.readString();
        userDetail = in.readParcelable(UserDetail.class.getClassLoader());
        // Field initialisers run before this body, so the value read replaces the new
        // MerchantDetail. If null was written, merchantDetail becomes null here.
        merchantDetail = in.readParcelable(MerchantDetail.class.getClassLoader());
        // Returns null when the writer's list was null, and otherwise a new ArrayList built with
        // the element CREATOR.
        bsUserDyncAttachList = in.createTypedArrayList(UserDyncAttachInfo.CREATOR);
        commentInfo = in.readParcelable(CommentListInfo.class.getClassLoader());
        commentNum = in.readInt();
        // readValue pairs with writeValue, so a null praiseNum comes back as null rather than 0.
        praiseNum = (Integer) in.readValue(Integer.class.getClassLoader());
        praised = in.readByte() != 0;
        followed = in.readByte() != 0;
        content = in.readString();
        createTime = in.readString();
        distance = in.readDouble();
    }

    public static final Creator<UserDyncInfo> CREATOR = new Creator<UserDyncInfo>() {
        @Override
        public UserDyncInfo createFromParcel(Parcel in) {
            return new UserDyncInfo(in);
        }

        @Override
        public UserDyncInfo[] newArray(int size) {
            return new UserDyncInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public MerchantDetail getMerchantDetail() {
        return merchantDetail;
    }

    public List<UserDyncAttachInfo> getBsUserDyncAttachList() {
        return bsUserDyncAttachList;
    }

    public CommentListInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentListInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    /**
     * Named get rather than is. Callers must use this name to read the flag.
     */
    public boolean getPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeParcelable(userDetail, flags);
        dest.writeParcelable(merchantDetail, flags);
        // writeTypedList stores no class name for the elements, which is why the reader needs
        // UserDyncAttachInfo.CREATOR rather than a class loader.
        dest.writeTypedList(bsUserDyncAttachList);
        dest.writeParcelable(commentInfo, flags);
        dest.writeInt(commentNum);
        // writeValue keeps null. writeInt would unbox and throw on a null praise count.
        dest.writeValue(praiseNum);
        dest.writeByte((byte) (praised ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeString(content);
        dest.writeString(createTime);
        // Last in order. The constructor's final readDouble must stay matched to it.
        dest.writeDouble(distance);
    }
}
