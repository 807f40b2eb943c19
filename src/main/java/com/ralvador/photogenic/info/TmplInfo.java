/*
 * Getter-and-setter holder for a template type and two URL strings; the package-private fields
 * start at 0 and null, and nothing here checks them.
 */
package com.ralvador.photogenic.info;

public class TmplInfo {
    int tmplType;
    String thumbnailUrl;
    String htmlUrl;

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getTmplType() {
        return tmplType;
    }

    public void setTmplType(int tmplType) {
        this.tmplType = tmplType;
    }
}
