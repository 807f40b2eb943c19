/*
 * Holds three counters for an article and carries them between Android components as a Parcelable.
 * The Parcel constructor must read in the same order writeToParcel writes (praiseNum, shareNum,
 * commentNum), because a Parcel gives values back by position.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文章的点赞、分享、评论数
 */
public class ArticleExt implements Parcelable {

    /**
     * The fields are package-private, so other classes in the info package can read them directly
     * as well as through getters.
     */
    int praiseNum;
    int shareNum;
    int commentNum;

    public ArticleExt() {
    }

    protected ArticleExt(Parcel in) {
        praiseNum = in.readInt();
        shareNum = in.readInt();
        commentNum = in.readInt();
    }

    /**
     * Android rebuilds instances through this public static final CREATOR, as the Parcelable
     * contract requires.
     */
    public static final Creator<ArticleExt> CREATOR = new Creator<ArticleExt>() {
        @Override
        public ArticleExt createFromParcel(Parcel in) {
            return new ArticleExt(in);
        }

        @Override
        public ArticleExt[] newArray(int size) {
            return new ArticleExt[size];
        }
    };

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(praiseNum);
        dest.writeInt(shareNum);
        dest.writeInt(commentNum);
    }
}
