/*
 * A response whose data carries an activity id and a maxCtn count, both as strings.
 */
package com.draletro.laibiproject.model;

public class ActivityM {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String activityId;
        public String maxCtn;
    }
}
