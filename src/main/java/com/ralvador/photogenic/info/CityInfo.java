/*
 * Copies six string fields out of a JSONObject by key; each missing key becomes an empty string,
 * while the no-argument constructor leaves every field null.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class CityInfo {
    public String areaId;
    public String areaName;
    public String areaCode;
    public String area_level;
    public String is_open;
    public String state;

    public CityInfo() {

    }

    public CityInfo(JSONObject jsonObject) {
        areaId = jsonObject.optString("areaId");
        areaName = jsonObject.optString("areaName");
        areaCode = jsonObject.optString("areaCode");
        // The underscore keys area_level and is_open must match the JSON exactly, unlike the
        // camel-case keys beside them.
        area_level = jsonObject.optString("area_level");
        is_open = jsonObject.optString("is_open");
        state = jsonObject.optString("state");
    }
}
