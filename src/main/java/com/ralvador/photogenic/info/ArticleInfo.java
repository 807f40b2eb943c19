/*
 * Article cover model that Android can pass between components as a Parcelable. The Parcel
 * constructor and writeToParcel must use the same order: five strings, the praised flag as a byte,
 * state as an int, then the three nested Parcelables. CREATOR rebuilds single instances and arrays
 * from a Parcel, and the setters let parsing code fill in the fields.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文章封面信息
 */

public class ArticleInfo implements Parcelable {

    /**
     * Strings start as "", so a freshly built object returns empty text rather than null.
     */
    String articleId = "";
    String articleTitle = "";
    String updateTime = "";
    String frontCoverUrl = "";
    String fileUrl = "";
    int state;
    boolean articlePraised; //文章是否获赞

    /**
     * Nested objects are created up front for the same reason. After unparceling they hold
     * whatever was written, which is null if a setter stored null.
     */
    MerchantInfo merchantInfo = new MerchantInfo();
    ArticleExt articleExt = new ArticleExt();
    UserDetail createUserInfo = new UserDetail();

    public ArticleInfo() {
    }

    /**
     * Reads must match writeToParcel's order exactly; swapping any two reads would misalign every
     * field after them.
     */
    protected ArticleInfo(Parcel in) {
        articleId = in.readString();
        articleTitle = in.readString();
        updateTime = in.readString();
        frontCoverUrl = in.readString();
        fileUrl = in.readString();
        // The flag travels as a byte, written as 1 or 0, and any nonzero byte reads back as true.
        articlePraised = in.readByte() != 0;
        state = in.readInt();

        // Each nested type's class loader is passed so readParcelable can locate that type's
        // CREATOR.
        merchantInfo = in.readParcelable(MerchantInfo.class.getClassLoader());
        articleExt = in.readParcelable(ArticleExt.class.getClassLoader());
        createUserInfo = in.readParcelable(UserDetail.class.getClassLoader());
    }

    public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {
        @Override
        public ArticleInfo createFromParcel(Parcel in) {
            return new ArticleInfo(in);
        }

        @Override
        public ArticleInfo[] newArray(int size) {
            return new ArticleInfo[size];
        }
    };

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFrontCoverUrl() {
        return frontCoverUrl;
    }

    public void setFrontCoverUrl(String frontCoverUrl) {
        this.frontCoverUrl = frontCoverUrl;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public ArticleExt getArticleExt() {
        return articleExt;
    }

    public void setArticleExt(ArticleExt articleExt) {
        this.articleExt = articleExt;
    }

    public UserDetail getCreateUserInfo() {
        return createUserInfo;
    }

    public void setCreateUserInfo(UserDetail createUserInfo) {
        this.createUserInfo = createUserInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isArticlePraised() {
        return articlePraised;
    }

    public void setArticlePraised(boolean articlePraised) {
        this.articlePraised = articlePraised;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeString(articleTitle);
        dest.writeString(updateTime);
        dest.writeString(frontCoverUrl);
        dest.writeString(fileUrl);
        dest.writeByte((byte) (articlePraised ? 1 : 0));
        dest.writeInt(state);

        // The incoming flags are passed on, so the nested objects are written with the same flags
        // as this one.
        dest.writeParcelable(merchantInfo, flags);
        dest.writeParcelable(articleExt, flags);
        dest.writeParcelable(createUserInfo, flags);
    }
}
