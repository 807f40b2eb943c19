/*
 * Has getters only, so id, discTitle and discUrl come from parsing. A missing id is null, which is
 * not the same as the empty id of the friends row.
 */
package com.ralvador.photogenic.info;

/**
 * 发现页的一项。An empty id marks the friends row.
 */
public class FindItemListInfo {

    private String id;
    private String discTitle;
    private String discUrl;

    public FindItemListInfo() {
    }

    public String getId() {
        return id;
    }

    public String getDiscTitle() {
        return discTitle;
    }

    public String getDiscUrl() {
        return discUrl;
    }
}
