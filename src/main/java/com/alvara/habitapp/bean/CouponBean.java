package com.alvara.habitapp.bean;

/**
 * status 1 is an unused coupon; status_str says the state in words.
 */
public class CouponBean {
    private int id;
    private String amount;
    private int status;
    private String status_str;
    private String expired_at;

    public int getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_str() {
        return status_str;
    }

    public String getExpired_at() {
        return expired_at;
    }
}
