/*
 * A response whose data holds the content of a single message.
 */
package com.draletro.laibiproject.model;

/**
 * One message.
 */
public class MessDetailsM {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String content;
    }
}
