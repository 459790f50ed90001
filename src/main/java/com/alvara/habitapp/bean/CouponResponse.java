/*
 * A response holding an integral count and the coupon list in data.
 */
package com.alvara.habitapp.bean;

import java.util.List;

public class CouponResponse {
    private int integral;
    private List<CouponBean> data;

    public int getIntegral() {
        return integral;
    }

    public List<CouponBean> getData() {
        return data;
    }
}
