package com.ralvador.photogenic.info;

import java.io.Serializable;

/**
 * 优惠券。money is in yuan; couponType 0 fits any order; state "1" means valid; canDate holds at
 * least "yyyy-MM-dd".
 */
public class CouponInfo implements Serializable {

    private String id;
    private Integer money;
    private Integer couponType;
    private String couponTypeName;
    private String canDate;
    private String state;

    public String getId() {
        return id;
    }

    public Integer getMoney() {
        return money;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public String getCouponTypeName() {
        return couponTypeName;
    }

    public String getCanDate() {
        return canDate;
    }

    public String getState() {
        return state;
    }
}
