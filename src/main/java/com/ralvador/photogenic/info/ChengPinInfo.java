/*
 * Serializable record with no parsing logic; picList starts as an empty list rather than null, and
 * num starts at zero.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;
import java.util.ArrayList;

public class ChengPinInfo implements Serializable {
    public String modelSpecId;
    public String specName;
    public String price;
    public String description;
    public String imageUrl;
    public ArrayList<String> picList = new ArrayList<>();
    public int num = 0;
}
