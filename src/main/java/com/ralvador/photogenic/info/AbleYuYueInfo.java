/*
 * Holds three string fields and fills them from a JSONObject by key; a missing key gives an empty
 * string, while the no-argument constructor leaves all three null.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class AbleYuYueInfo {
    public String timeperiod_id;
    public String reserve_date;
    public String masterPeriodId;

    public AbleYuYueInfo() {

    }

    public AbleYuYueInfo(JSONObject jsonObject) {
        masterPeriodId = jsonObject.optString("masterPeriodId");
        timeperiod_id = jsonObject.optString("timeperiod_id");
        reserve_date = jsonObject.optString("reserve_date");
    }
}
