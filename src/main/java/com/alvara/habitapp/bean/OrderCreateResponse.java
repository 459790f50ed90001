/*
 * Wraps a single OrderCreateBean under data, null until setData is called.
 */
package com.alvara.habitapp.bean;

public class OrderCreateResponse {

    private OrderCreateBean data;

    public OrderCreateBean getData() {
        return data;
    }

    public void setData(OrderCreateBean data) {
        this.data = data;
    }
}
