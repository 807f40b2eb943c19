/*
 * Gson builds this from the whole merchant/homeInfo reply, so each field name matches a top-level
 * key. Keys missing from the reply leave the field null, or 0 for avgCost. Only merchantId and
 * merchantName have setters.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

/**
 * 商家主页，由 merchant/homeInfo 的整个回复经 Gson 得到
 */
public class MerchantHomeInfo {

    private String merchantId;
    private String merchantName;
    private String merchantDesc;
    private String landmarkAddress;
    private String merchantTel;
    private String busiHours;
    private int avgCost; // 人均消费，单位分
    /**
     * Both lists are null, not empty, when the reply lacks them, so check for null before
     * iterating.
     */
    private ArrayList<ImageListInfo> imgList;
    private ArrayList<ArticleInfo> articleList;

    public MerchantHomeInfo() {
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantDesc() {
        return merchantDesc;
    }

    public String getLandmarkAddress() {
        return landmarkAddress;
    }

    public String getMerchantTel() {
        return merchantTel;
    }

    public String getBusiHours() {
        return busiHours;
    }

    public int getAvgCost() {
        return avgCost;
    }

    public ArrayList<ImageListInfo> getImgList() {
        return imgList;
    }

    public ArrayList<ArticleInfo> getArticleList() {
        return articleList;
    }
}
