/*
 * A response listing recharge amounts. Each entry has an id, the amount, the bonus given and an
 * int check field.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Recharge amounts.
 */
public class ChongZhiM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String amountId, amountSum, giveSum;
        public int check;
    }
}
