/*
 * A response with the latest version number, verUrl, the release notes and an int forceUpdate
 * flag.
 */
package com.draletro.laibiproject.model;

/**
 * Latest app version.
 */
public class VersionM {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String verNo, verUrl, verContent;
        public int forceUpdate;
    }
}
