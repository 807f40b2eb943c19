package com.ralvador.photogenic.info;

import java.util.ArrayList;
import java.util.List;

/**
 * One province, city or county of the area tree built by AreaData.
 */
public class AreaInfo {

    private String areaCode;
    private String areaName;
    /**
     * Always a real ArrayList: AreaData adds to it and AddressActivity casts it.
     */
    private List<AreaInfo> subList = new ArrayList<AreaInfo>();
    public boolean isSelect = false;

    public AreaInfo() {
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<AreaInfo> getSubList() {
        return subList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
