/*
 * Plain record with no parsing or logic of its own; picList starts as an empty list, and every
 * other field starts null.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

public class JingDianInfo {
    public String placeId;
    public ArrayList<String> picList = new ArrayList<>();
    public String region_code;
    public String region_code_all;
    public String name;
    public String address;
    public String placeStyle;

}
