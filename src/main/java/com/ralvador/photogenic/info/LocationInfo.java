/*
 * Reads six area fields from a JSONObject by camel-case key, turning each missing key into an
 * empty string.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class LocationInfo {
    public String areaCode;
    public String id;
    public String areaName;
    public String parentCode;
    public String areaLevel;
    public String isOpen;
    /**
     * Never read from JSON, so it starts false under both constructors and changes only when code
     * assigns it.
     */
    public boolean isSelected = false;

    public LocationInfo() {

    }

    public LocationInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        areaName = jsonObject.optString("areaName");
        areaCode = jsonObject.optString("areaCode");
        parentCode = jsonObject.optString("parentCode");
        areaLevel = jsonObject.optString("areaLevel");
        isOpen = jsonObject.optString("isOpen");
    }
}
