/*
 * Reads id, typecode and typename from a JSONObject, with empty strings for missing keys; isSelect
 * is never read from JSON and starts false.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class StyleInfo {
    public String id;
    public String typecode;
    public String typename;
    public boolean isSelect = false;

    public StyleInfo() {

    }

    public StyleInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        typecode = jsonObject.optString("typecode");
        typename = jsonObject.optString("typename");
    }
}
