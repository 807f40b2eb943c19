/*
 * Wraps one private SharedPreferences file with typed getters and setters, storing objects as Gson
 * JSON strings. Every write uses apply, so it lands in memory at once and on disk asynchronously.
 * The public constants are the keys callers use.
 */
package com.ralvador.photogenic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class MySharedPreferencesUtil {

    public static final String MAP_LOCATION = "mapLocation";
    public static final String QUOTE_EDIT_GUIDE = "quoteEditGuide";
    public static final String MENU_GUIDE = "menuGuide";
    public static final String EDIT_GUIDE = "editGuide";
    public static final String DYNC_DETAIL_GUIDE = "dyncDetailGuide";
    public static final String LOGIN_TYPE = "loginType";

    public static final String CUSTOM_INFO = "customerInfo";
    public static final String VERSION_NAME = "versionName";
    /**
     * Every instance opens this same file, so they all read and write the same values.
     */
    String preName = "usjPre";
    SharedPreferences preferences;

    public MySharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
    }

    public void setString(String tag, String obj) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(tag, obj);
        editor.apply();
    }

    public String getString(String tag) {
        // A missing key yields null.
        return preferences.getString(tag, null);
    }

    public void setObject(String tag, Object obj) {
        Gson gson = new Gson();
        // The object is kept as JSON; reading it back with getObject needs a class Gson can map
        // that JSON to.
        String str = gson.toJson(obj);
        setString(tag, str);
    }

    public <T> T getObject(String tag, Class<T> classT) {
        String str = preferences.getString(tag, null);
        // A missing key returns null without calling Gson.
        if (str == null)
            return null;
        else {
            Gson gson = new Gson();
            return gson.fromJson(str, classT);
        }
    }

    public void setBoolean(String tag, boolean obj) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(tag, obj);
        editor.apply();
    }

    public boolean getBoolean(String tag) {
        // A missing key reads as false.
        return preferences.getBoolean(tag, false);
    }

    public void remove(String tag) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(tag);
        editor.apply();
    }

}
