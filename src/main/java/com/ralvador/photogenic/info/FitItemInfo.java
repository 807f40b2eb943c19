/*
 * One line item of an order detail. price, in fen, and style have setters but no getters, so this
 * class only stores them. name, imageUrl and count can be both read and written.
 */
package com.ralvador.photogenic.info;

/**
 * 订单详情中的一项成品或套餐
 */
public class FitItemInfo {

    private String name;
    private String imageUrl;
    private int count;
    private int price; // 单位分
    private String style;

    public FitItemInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
