/*
 * Holds one message of any kind in a single flat bean, with a getter and setter for every field.
 * It is Parcelable so a message can be handed between components. The Parcel constructor and
 * writeToParcel move all twenty fields in one fixed order: eighteen strings, then sex and isReaded
 * as ints.
 */
package com.ralvador.photogenic.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息（动态、评论、点赞、关注、文章评论、系统消息）。Filled by hand from the unReadableList
 * reply, from MessageDb rows or from a push, never by Gson.
 */
public class MessageInfo implements Parcelable {

    private String messageId;
    private String loginUserId;
    private String messageTitle;
    private String createTime; // yyyy-MM-dd HH:mm:ss
    /**
     * type is a string, so compare it with equals, not with ==.
     */
    private String type;
    /**
     * ifFollowed is text, so test it against "true" with equals rather than treating it as a
     * boolean.
     */
    private String ifFollowed; // "true" / "false"
    private String followType; // "-1" or "1".."6"
    private String userId;
    private String avatar;
    private String nickName;
    private String dyncId;
    private String attachUrl;
    private String replyId;
    private String commentId;
    private String articleId;
    private String articleTitle;
    private String fileUrl;
    private String frontCoverUrl;
    /**
     * Here sex is an int, while CustomerInfo keeps sex as a string.
     */
    private int sex; // 1 male, 2 female
    /**
     * Defaults to 0, so a new message counts as unread until setIsReaded(1).
     */
    private int isReaded; // 0 unread, 1 read

    public MessageInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected MessageInfo(Parcel in) {
        messageId = in.readString();
        loginUserId = in.readString();
        messageTitle = in.readString();
        createTime = in.readString();
        type = in.readString();
        ifFollowed = in.readString();
        followType = in.readString();
        userId = in.readString();
        avatar = in.readString();
        nickName = in.readString();
        dyncId = in.readString();
        attachUrl = in.readString();
        replyId = in.readString();
        commentId = in.readString();
        articleId = in.readString();
        articleTitle = in.readString();
        fileUrl = in.readString();
        frontCoverUrl = in.readString();
        // The two ints are read last, matching writeToParcel. Reading them earlier, or mixing them
        // with the strings, would shift every later field and corrupt the object.
        sex = in.readInt();
        isReaded = in.readInt();
    }

    /**
     * Android rebuilds messages through this public static final CREATOR, as the Parcelable
     * contract requires.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Nothing here checks the value against the format noted on the field.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the raw type string. This class doesn't check it against any list of known kinds.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIfFollowed() {
        return ifFollowed;
    }

    public void setIfFollowed(String ifFollowed) {
        this.ifFollowed = ifFollowed;
    }

    public String getFollowType() {
        return followType;
    }

    public void setFollowType(String followType) {
        this.followType = followType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDyncId() {
        return dyncId;
    }

    public void setDyncId(String dyncId) {
        this.dyncId = dyncId;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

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

    public String getFrontCoverUrl() {
        return frontCoverUrl;
    }

    public void setFrontCoverUrl(String frontCoverUrl) {
        this.frontCoverUrl = frontCoverUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsReaded() {
        return isReaded;
    }

    /**
     * Changes only this object. Any stored copy of the message is not updated here.
     */
    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and ints, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(messageId);
        dest.writeString(loginUserId);
        dest.writeString(messageTitle);
        dest.writeString(createTime);
        dest.writeString(type);
        dest.writeString(ifFollowed);
        dest.writeString(followType);
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeString(dyncId);
        dest.writeString(attachUrl);
        dest.writeString(replyId);
        dest.writeString(commentId);
        dest.writeString(articleId);
        dest.writeString(articleTitle);
        dest.writeString(fileUrl);
        dest.writeString(frontCoverUrl);
        // To add a field, put it at the same position here and in the Parcel constructor.
        dest.writeInt(sex);
        dest.writeInt(isReaded);
    }
}
