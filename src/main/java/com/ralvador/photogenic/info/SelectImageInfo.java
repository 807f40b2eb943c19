/*
 * Holds one retouched image awaiting the user's verdict. Only status and remark have setters, so
 * those are the parts changed on the object.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

/**
 * 一张修好的照片，待用户确认。status: 1 pending, 2 satisfied, 3 unsatisfied (remark says why).
 */
public class SelectImageInfo implements Serializable {

    private String lastModifyImgId;
    private String lastModifyImgUrl;
    /**
     * A primitive int, so it reads 0 until set, which lies outside the 1 to 3 range.
     */
    private int status;
    private String remark;

    public String getLastModifyImgId() {
        return lastModifyImgId;
    }

    public String getLastModifyImgUrl() {
        return lastModifyImgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
