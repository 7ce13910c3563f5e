/*
 * A response listing messages; each has an id, title, content, creation time and an rctn string.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Messages.
 */
public class MessM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String msgId, msgTitle, content, createTime, rctn;
    }
}
