/*
 * Wraps a list of FuZhuangDaoJuInfo that starts empty rather than null.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

public class FuZhuangDaoJuInfoList {
    public ArrayList<FuZhuangDaoJuInfo> fitList = new ArrayList<>();
}
