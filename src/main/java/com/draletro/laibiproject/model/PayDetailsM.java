/*
 * A response listing wallet transactions; each has info text, a price, a change flag and a
 * creation time, all as strings.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Wallet transactions; changeBalance "1" is spending.
 */
public class PayDetailsM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String tradeInfo, tradePrice, changeBalance, createTime;
    }
}
