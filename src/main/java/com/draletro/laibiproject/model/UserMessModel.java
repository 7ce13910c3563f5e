/*
 * A response with the user's avatar, real name, nickname and mobile number, all as strings.
 */
package com.draletro.laibiproject.model;

/**
 * The user profile.
 */
public class UserMessModel {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String avatar, realName, nickName, mobile;
    }
}
