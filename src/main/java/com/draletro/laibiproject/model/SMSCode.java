/*
 * A response whose data has its own code string, separate from the response's top-level code.
 */
package com.draletro.laibiproject.model;

/**
 * The SMS code sent.
 */
public class SMSCode {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String code;
    }
}
