/*
 * Collects the parameters of a post through setters, and Gson then serializes the whole object;
 * only postPlaceName has a getter. By default Gson leaves out null fields, so unset strings and
 * lists are not sent.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态的参数。Sent as Gson JSON, so the field names are the keys of dync/release.
 */
public class EditDyncInfo {

    private String userId;
    private String content;
    private String postPlaceName;
    private String merchantId;
    /**
     * lat and lon are primitives, so an unset location is sent as 0.0 instead of being left out.
     */
    private double lat;
    private double lon;
    private String postCityName;
    private List<Integer> channelTypes; // 1 微信, 2 QQ空间, 3 新浪
    /**
     * The field is named attachment because that name is the JSON key. Each Attachment is written
     * out through its own fields.
     */
    private ArrayList<Attachment> attachment;

    public String getPostPlaceName() {
        return postPlaceName;
    }

    public void setPostPlaceName(String postPlaceName) {
        this.postPlaceName = postPlaceName;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPostCityName(String postCityName) {
        this.postCityName = postCityName;
    }

    public void setChannelTypes(List<Integer> channelTypes) {
        this.channelTypes = channelTypes;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
