/*
 * Pairs a list of LocationInfo with a list of JingDianInfo, each starting empty rather than null;
 * TAG is a fixed label string.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

public class LocationAndJingDianInfo {
    public static final String TAG = "LocationAndJingDianInfo";

    public ArrayList<LocationInfo> districtList = new ArrayList<>();

    public ArrayList<JingDianInfo> placeList = new ArrayList<>();
}
