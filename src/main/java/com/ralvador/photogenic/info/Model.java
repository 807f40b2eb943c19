/*
 * Serializable pair of a spec id and an Integer count behind getters and setters; both stay null
 * until set, so code unboxing num must set it first.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;

public class Model implements Serializable {
    private String modelSpecId;
    private Integer num;

    public String getModelSpecId() {
        return modelSpecId;
    }

    public void setModelSpecId(String modelSpecId) {
        this.modelSpecId = modelSpecId;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
