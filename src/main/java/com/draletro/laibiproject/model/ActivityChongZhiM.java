/*
 * A response holding a code, a message and a list of recharge activity packages. Each package has
 * an id, an amount, a bonus and an int check field.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Packages of a recharge activity.
 */
public class ActivityChongZhiM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String activityDetailId, amountSum, giveSum;
        public int check;
    }
}
