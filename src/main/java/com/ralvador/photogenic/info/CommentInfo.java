/*
 * A read-only review with getters and no setters. Its fields stay null unless a parser writes them
 * directly. picList can therefore be null, and score is held as text, not a number.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

/**
 * 摄影师的一条用户评价
 */
public class CommentInfo {

    private String userName;
    private String userAvatar;
    private String score;
    private String content;
    private String portraitType;
    private String shootingPalceName;
    private ArrayList<String> picList;

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getPortraitType() {
        return portraitType;
    }

    public String getShootingPalceName() {
        return shootingPalceName;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }
}
