package com.draletro.laibiproject.model;

/**
 * Pay answer: orders, delivery fee, payInfo for Alipay/WeChat, paystaus "2" when paid by balance.
 */
public class PayModel {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String orders, deliverySum, payInfo, paystaus;
    }
}
