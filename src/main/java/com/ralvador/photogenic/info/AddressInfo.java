/*
 * Serializable address record filled from a JSONObject, with a selection flag that the JSON
 * constructor never sets, so it starts false.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressInfo implements Serializable {
    public String addressId;
    public String realName;
    public String telephone;
    public String regionCodeAll;
    public String address;
    public Integer postage;
    public boolean isSelect = false;

    public AddressInfo() {

    }

    public AddressInfo(JSONObject jsonObject) {
        addressId = jsonObject.optString("addressId");
        realName = jsonObject.optString("realName");
        telephone = jsonObject.optString("telephone");
        regionCodeAll = jsonObject.optString("regionCodeAll");
        address = jsonObject.optString("address");
        // optInt gives 0 for a missing or non-numeric value, so postage is never null here, though
        // it stays null after the no-argument constructor.
        postage = jsonObject.optInt("postage");
    }
}
