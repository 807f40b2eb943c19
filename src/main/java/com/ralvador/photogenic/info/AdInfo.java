/*
 * Plain holder for three strings read from JSON keys of the same names; missing keys become empty
 * strings, and the no-argument constructor leaves them null.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class AdInfo {
    public String iamgUrl;
    public String linkUrl;
    public String name;

    public AdInfo() {

    }

    public AdInfo(JSONObject jsonObject) {
        iamgUrl = jsonObject.optString("iamgUrl");
        linkUrl = jsonObject.optString("linkUrl");
        name = jsonObject.optString("name");
    }
}
