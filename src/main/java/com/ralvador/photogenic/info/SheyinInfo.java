/*
 * Holds a profile read field by field from a JSONObject; missing string keys become empty strings,
 * and the no-argument constructor leaves every field at its Java default.
 */
package com.ralvador.photogenic.info;

import org.json.JSONObject;

public class SheyinInfo {
    public String photographerId;
    public String photographerName;
    public String avatar;
    public String gender;
    public String level;
    public int experienceScore;
    public String score;
    public double price;
    public String portraitImage;
    public String types;
    public String style;
    public String viewCount;
    public String commentCount;
    public String shootingCount;

    public String introduction;

    public SheyinInfo() {

    }

    public SheyinInfo(JSONObject jsonObject) {
        photographerId = jsonObject.optString("photographerId");
        photographerName = jsonObject.optString("photographerName");
        avatar = jsonObject.optString("avatar");
        gender = jsonObject.optString("gender");
        level = jsonObject.optString("level");
        // optInt gives 0 for a missing or non-numeric value.
        experienceScore = jsonObject.optInt("experienceScore");
        score = jsonObject.optString("score");
        // optDouble gives NaN, not 0, when the key is missing, so every comparison on price is
        // false in that case.
        price = jsonObject.optDouble("price");
        portraitImage = jsonObject.optString("portraitImage");
        types = jsonObject.optString("types");
        style = jsonObject.optString("style");
        // These counts use the snake-case keys view_count and comment_count while shootingCount
        // uses camel case; each key must match the JSON exactly.
        viewCount = jsonObject.optString("view_count");
        commentCount = jsonObject.optString("comment_count");
        shootingCount = jsonObject.optString("shootingCount");
        introduction = jsonObject.optString("introduction");
    }
}
