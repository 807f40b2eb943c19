/*
 * Plain record of six string fields with no logic; all start null.
 */
package com.ralvador.photogenic.info;

public class ThemeInfo {
    public String id;
    public String type;
    public String theme;
    public String price;
    public String label;
    public String remark;
}
