package com.example.tdrjsdk.zfb;

/**
 * What one Alipay payment is for: the body (extra data), the merchant's trade number, the price in
 * yuan and the subject.
 */
public class ZhifuInfo {
    public String body;
    public String outTradeNo;
    public String price;
    public String subject;
}
