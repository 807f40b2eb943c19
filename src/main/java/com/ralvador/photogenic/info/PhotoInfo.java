/*
 * Holds one negative offered for selection: its id, its path and whether the user has picked it.
 * It is built empty and filled through setters.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

/**
 * 订单的一张底片，供用户选片
 */
public class PhotoInfo implements Serializable {

    private String id;
    private String realpath;
    /**
     * A primitive boolean, so a new photo starts unpicked.
     */
    private boolean checked; // 是否已选

    public PhotoInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealpath() {
        return realpath;
    }

    public void setRealpath(String realpath) {
        this.realpath = realpath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
