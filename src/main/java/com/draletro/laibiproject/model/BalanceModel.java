package com.draletro.laibiproject.model;

/**
 * Wallet balance and the recharge notes (HTML).
 */
public class BalanceModel {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String balance, czhd;
    }
}
