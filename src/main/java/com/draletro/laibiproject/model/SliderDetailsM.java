/*
 * A response whose data holds the content of one banner's details page.
 */
package com.draletro.laibiproject.model;

/**
 * Banner details page.
 */
public class SliderDetailsM {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String content;
    }
}
