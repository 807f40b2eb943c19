/*
 * Serializable image record whose only constructor takes the image id and use type; fromType keeps
 * its default unless setFromType changes it.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

public class GoodsImageInfo implements Serializable {

    /**
     * 图片id
     */
    String imageId;
    /**
     * 文件来源
     */
    Integer fromType = 2;
    /**
     * 文件用途
     */
    Integer useType;

    /**
     * There is no no-argument constructor, so each instance starts with a caller-supplied image id
     * and use type, and fromType at 2.
     */
    public GoodsImageInfo(String imageId, Integer useType) {
        this.imageId = imageId;
        this.useType = useType;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Integer getFromType() {
        return fromType;
    }

    public void setFromType(Integer fromType) {
        this.fromType = fromType;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }
}
