/*
 * Plain holder for one followed user's id, avatar, nickname and creation time, with getters and
 * setters and no other logic. Every field starts as null.
 */
package com.ralvador.photogenic.info;

public class FriendsFollowedInfo {

    /**
     * Unlike its neighbouring info classes it is not Parcelable, so it cannot be put in an Intent
     * as a Parcelable.
     */
    private String followingUserId;
    private String followingUserAvatar;
    private String followingUserNickName;
    private String createTime;

    public String getFollowingUserId() {
        return followingUserId;
    }

    public void setFollowingUserId(String followingUserId) {
        this.followingUserId = followingUserId;
    }

    public String getFollowingUserAvatar() {
        return followingUserAvatar;
    }

    public void setFollowingUserAvatar(String followingUserAvatar) {
        this.followingUserAvatar = followingUserAvatar;
    }

    public String getFollowingUserNickName() {
        return followingUserNickName;
    }

    public void setFollowingUserNickName(String followingUserNickName) {
        this.followingUserNickName = followingUserNickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
