/*
 * Stores strings, booleans and objects in one private preferences file, keyed by tag. Each setter
 * writes with commit, so the value is saved synchronously before the call returns. Objects are
 * saved as their Gson JSON string and read back by deserialising into the given class.
 */
package com.example.tdrjsdk.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本工具类可以保存map集合
 */
public class MySharedPreferencesUtil {

    SharedPreferences preferences;
    public static final String MAP_LOCATION = "mapLocation";
    String preName="usjPre";//可根据应用配置
    public MySharedPreferencesUtil(Context context) {

        // preName picks the file, so every instance shares the same stored values.
        preferences=context.getSharedPreferences(preName, Context.MODE_PRIVATE);
    }
    public void setString(String tag,String obj){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(tag, obj);
        editor.commit();
    }
    public String getString(String tag){
        // Returns null when the tag has never been set.
        return preferences.getString(tag, null);
    }


    public void setObject(String tag,Object obj){
        String str=new Gson().toJson(obj);
        setString(tag, str);
    }

    public <T> T getObject(String tag, Class<T> classT){
        String str=preferences.getString(tag, null);
        // A missing tag gives null without calling Gson; stored text that is not valid JSON for
        // classT makes Gson throw.
        if(str!=null)
            return new Gson().fromJson(str, classT);
        else
            return null;
    }


    public void setBoolean(String tag,boolean obj){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean(tag, obj);
        editor.commit();
    }

    public boolean getBoolean(String tag){
        // A missing tag reads as false.
        return preferences.getBoolean(tag, false);
    }

    public void remove(String tag){
        SharedPreferences.Editor editor=preferences.edit();
        editor.remove(tag);
        editor.commit();
    }



}
