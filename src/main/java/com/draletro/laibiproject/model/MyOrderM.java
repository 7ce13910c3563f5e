/*
 * A response listing orders. Each order has payment, delivery and verification fields as strings,
 * plus a list of ordered dishes with name, image, specs, price and count.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Orders (also the partner's orders to verify).
 */
public class MyOrderM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String orderId, reserveDate, week, payStatus, payType, payPrice, mealType, mealCtn;
        public String deviceNo, address, writeofNum, extioned, distributioned, daddress, dmobile, mobile;
        public List<OrderDetailsBean> orderDetails;

        public static class OrderDetailsBean {
            public String mealId, mealName, mealImg, mealSpecs, mealPrice, mealCtn;
        }
    }
}
