/*
 * Holds one order from the order list, implemented as Serializable so the whole object, boxed
 * numbers included, can be written out. Only orderStatus and orderShootRate have setters, so they
 * are the only fields code can change once an instance exists. Every other field has a getter
 * alone.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

/**
 * 订单列表中的一个订单。
 * orderType 1 or 2; orderStatus 1 to 5; orderShootRate 1 to 9; amounts are in fen, and a
 * non-zero orderCost wins over orderPrice.
 */
public class OrderInfo implements Serializable {

    private String orderId;
    /**
     * Boxed, so it may be null. Unboxing it with no check throws NullPointerException.
     */
    private Integer orderType;
    private Integer orderStatus;
    private Integer orderShootRate;
    private String name;
    private String portraitTypeName;
    private String reserveDate;
    private String shootingplaceName;
    private String orderNum;
    /**
     * Boxed like orderPrice, so choosing between the two amounts must handle null as well as zero
     * before unboxing.
     */
    private Integer orderCost;
    private Integer orderPrice;
    private String imageUrl;
    private String photographerAvatar;
    private String photographerTel;

    public String getOrderId() {
        return orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    /**
     * A setter exists here and for the shoot rate, so a listed order's status can be updated on
     * the same object.
     */
    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getOrderShootRate() {
        return orderShootRate;
    }

    public void setOrderShootRate(Integer orderShootRate) {
        this.orderShootRate = orderShootRate;
    }

    public String getName() {
        return name;
    }

    public String getPortraitTypeName() {
        return portraitTypeName;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public String getShootingplaceName() {
        return shootingplaceName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public Integer getOrderCost() {
        return orderCost;
    }

    public Integer getOrderPrice() {
        return orderPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhotographerAvatar() {
        return photographerAvatar;
    }

    public String getPhotographerTel() {
        return photographerTel;
    }
}
