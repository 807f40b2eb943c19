/*
 * Comment model that can be filled from two shapes of data. One shape uses commentId with nested
 * fromUser and toUser objects; the other uses id with flat from/to user fields. convertToStandard
 * copies the flat shape into the nested one, and getCommentInfo sets url from content when a
 * content list is present. Only the nested shape is parceled, so the flat fields are lost across a
 * Parcel unless convertToStandard ran first.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentListInfo implements Parcelable {

    private String commentId;
    private String dyncId;
    private String content;
    private String url;
    /**
     * Starts as an empty list. After unparceling it is whatever createStringArrayList returns,
     * which is null when null was written.
     */
    private ArrayList<String> contentList = new ArrayList<>();
    private String createTime;
    private int praiseNum;
    private int replyNum;
    private int shareNum;
    private boolean praisedFlag;

    UserDetail fromUser = new UserDetail();
    UserDetail toUser = new UserDetail();

    /**
     * Flat alternative to commentId and the two UserDetail objects. These fields have no accessors
     * here and are read only by convertToStandard.
     */
    private String id;
    private String fromUserId;
    private String fromUserAvatar;
    private String fromUserNickName;

    private String toUserId;
    private String toUserAvatar;
    private String toUserNickName;

    public CommentListInfo() {
    }

    /**
     * Reads mirror writeToParcel: four strings, the list, createTime, three ints, the flag byte,
     * then both users.
     */
    protected CommentListInfo(Parcel in) {
        commentId = in.readString();
        dyncId = in.readString();
        content = in.readString();
        url = in.readString();
        contentList = in.createStringArrayList();
        createTime = in.readString();

        praiseNum = in.readInt();
        replyNum = in.readInt();
        shareNum = in.readInt();
        praisedFlag = in.readByte() != 0;

        fromUser = in.readParcelable(UserDetail.class.getClassLoader());
        toUser = in.readParcelable(UserDetail.class.getClassLoader());
    }

    public static final Creator<CommentListInfo> CREATOR = new Creator<CommentListInfo>() {
        @Override
        public CommentListInfo createFromParcel(Parcel in) {
            return new CommentListInfo(in);
        }

        @Override
        public CommentListInfo[] newArray(int size) {
            return new CommentListInfo[size];
        }
    };

    public void convertToStandard(){
        // Runs only when commentId is null or empty, so a comment that already has commentId keeps
        // its existing user objects.
        if(commentId==null || commentId.equals("")){
            commentId = this.id;
            // New UserDetail objects replace the current ones, so any values set earlier on
            // fromUser or toUser are dropped.
            fromUser = new UserDetail();
            fromUser.setUserId(fromUserId);
            fromUser.setNickName(fromUserNickName);
            fromUser.setAvatar(fromUserAvatar);

            toUser = new UserDetail();
            toUser.setUserId(toUserId);
            toUser.setNickName(toUserNickName);
            toUser.setAvatar(toUserAvatar);
        }
    }

    public CommentListInfo getCommentInfo(){
        // When contentList has entries, url takes content's value; for example, contentList ["a"]
        // with content "x" gives url "x". Otherwise url is unchanged. The method returns this so
        // calls can be chained.
        if(contentList!=null && contentList.size()>0){
            url=content;
        }

        return this;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getDyncId() {
        return dyncId;
    }

    public void setDyncId(String dyncId) {
        this.dyncId = dyncId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public boolean isPraisedFlag() {
        return praisedFlag;
    }

    public void setPraisedFlag(boolean praisedFlag) {
        this.praisedFlag = praisedFlag;
    }

    public UserDetail getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserDetail fromUser) {
        this.fromUser = fromUser;
    }

    public UserDetail getToUser() {
        return toUser;
    }

    public void setToUser(UserDetail toUser) {
        this.toUser = toUser;
    }

    /**
     * Sum of praises and replies, so 3 praises and 2 replies give 5. Shares do not count.
     */
    public int getPriority(){
        return praiseNum + replyNum;
    }

    public void setContentList(ArrayList<String> contentList) {
        this.contentList = contentList;
    }

    public ArrayList<String> getContentList() {
        return contentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(dyncId);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeStringList(contentList);
        dest.writeString(createTime);

        dest.writeInt(praiseNum);
        dest.writeInt(replyNum);
        dest.writeInt(shareNum);
        // Written as 1 for true and 0 for false; the constructor reads any nonzero byte as true.
        dest.writeByte((byte) (praisedFlag ? 1 : 0));

        dest.writeParcelable(fromUser, flags);
        dest.writeParcelable(toUser, flags);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
