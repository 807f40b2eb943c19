/*
 * Holds one reply as read-only data: sender id and profile, addressee, text and creation time. No
 * setters exist here.
 */
package com.ralvador.photogenic.info;

/**
 * 配词评论的一条回复。toUser is null when the reply answers the comment itself.
 */
public class ReplyInfo {

    private String id;
    private String fromUserId;
    private UserDetail fromUser;
    private UserDetail toUser;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public UserDetail getFromUser() {
        return fromUser;
    }

    /**
     * May be null, as the class comment says, so read its names only after a null check.
     */
    public UserDetail getToUser() {
        return toUser;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
