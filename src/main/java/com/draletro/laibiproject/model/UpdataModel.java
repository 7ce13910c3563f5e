package com.draletro.laibiproject.model;

/**
 * Profile update / upload answer; url of an uploaded file.
 */
public class UpdataModel {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}
