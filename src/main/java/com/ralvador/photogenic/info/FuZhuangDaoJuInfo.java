/*
 * Plain record with no logic; picList starts empty rather than null, and isSelect starts false.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

public class FuZhuangDaoJuInfo {
    public String content;
    public String name;
    public String type;
    public String setMealId;
    public String style;
    public String price;
    public ArrayList<String> picList = new ArrayList<>();
    public boolean isSelect = false;
}
