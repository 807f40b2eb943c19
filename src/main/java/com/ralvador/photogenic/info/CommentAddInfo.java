/*
 * Getter-and-setter holder for one comment submission: an order id, four Integer scores, text
 * content and a list of picture addresses.
 */
package com.ralvador.photogenic.info;

import java.util.List;

/**
 * Fields are package-private behind public accessors, and nothing is set at construction, so every
 * score may be null and picList stays null until setPicList is called.
 */
public class CommentAddInfo {
    /**
     * 订单编号
     */
    String orderId;
    /**
     * 准时程度
     */
    Integer scoreOntime;
    /**
     * 化妆效果
     */
    Integer scoreMakeup;
    /**
     * 拍摄创意
     */
    Integer scoreShoot;
    /**
     * 后期调整
     */
    Integer scoreRetouch;
    /**
     * 评价内容
     */
    String content;
    /**
     * 图片地址列表
     */
    List<String> picList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getScoreOntime() {
        return scoreOntime;
    }

    public void setScoreOntime(Integer scoreOntime) {
        this.scoreOntime = scoreOntime;
    }

    public Integer getScoreMakeup() {
        return scoreMakeup;
    }

    public void setScoreMakeup(Integer scoreMakeup) {
        this.scoreMakeup = scoreMakeup;
    }

    public Integer getScoreShoot() {
        return scoreShoot;
    }

    public void setScoreShoot(Integer scoreShoot) {
        this.scoreShoot = scoreShoot;
    }

    public Integer getScoreRetouch() {
        return scoreRetouch;
    }

    public void setScoreRetouch(Integer scoreRetouch) {
        this.scoreRetouch = scoreRetouch;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<String> getPicList() {
        return picList;
    }

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public void setPicList(List<String> picList) {
        this.picList = picList;
    }
}
