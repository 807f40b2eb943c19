/*
 * Holds a time period read from JSON by periodId, start_time and end_time; periodTime and the
 * checked and checkable flags are never read from JSON, so they start null or false.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class DayTimePeriodInfo {
    public String periodTime;
    public String periodId;
    public boolean checked;
    public boolean checkable;
    public String start_time;
    public String end_time;

    public DayTimePeriodInfo() {

    }

    public DayTimePeriodInfo(JSONObject jsonObject) {
        periodId = jsonObject.optString("periodId");
        start_time = jsonObject.optString("start_time");
        end_time = jsonObject.optString("end_time");
    }
}
