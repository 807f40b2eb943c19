/*
 * Wraps a list of ChengPinInfo that starts empty rather than null.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

public class ChengPinInfoList {
    public ArrayList<ChengPinInfo> modelList = new ArrayList<>();
}
