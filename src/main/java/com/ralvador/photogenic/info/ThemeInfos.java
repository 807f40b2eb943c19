/*
 * Holds a per-instance keyType and clickId, starting at 1, beside one static map shared by all
 * instances.
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeInfos {
    public String keyType;
    public int clickId = 1;
    public static Map<String, ArrayList<ThemeInfo>> map = new HashMap<>();
}
