package com.alvara.habitapp.bean;

/**
 * The order's data: its WeChat pay parameters, as PaperOrderBean.DataBean holds them.
 */
public class OrderCreateBean extends PaperOrderBean.DataBean {
}
