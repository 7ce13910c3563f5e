package com.draletro.laibiproject.model;

/**
 * Partner commission of today and of the month.
 */
public class HeXiaoImputM {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String dCommission, mCommission;
    }
}
