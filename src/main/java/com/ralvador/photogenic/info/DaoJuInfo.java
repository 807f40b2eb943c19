/*
 * Holds fit details read from a JSONObject; the JSON constructor fills four fields, leaving style
 * null and price at its default.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class DaoJuInfo {
    public String imageUrl;
    public String fitRemark;
    public String fitName;
    public String fitType;
    public String style;
    /**
     * Neither constructor assigns it, so it stays the string "0" until code sets it.
     */
    public String price = "0";

    public DaoJuInfo() {

    }

    public DaoJuInfo(JSONObject jsonObject) {
        imageUrl = jsonObject.optString("imageUrl");
        fitRemark = jsonObject.optString("fitRemark");
        fitName = jsonObject.optString("fitName");
        fitType = jsonObject.optString("fitType");
    }
}
