package com.draletro.laibiproject.model;

/**
 * Recharge order: an Alipay order string or WeChat pay JSON.
 */
public class ChongZhiPayM {
    public String code;
    public String message;
    private String data;

    public String getData() {
        return data;
    }
}
