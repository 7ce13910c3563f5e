/*
 * A login response read through getters. Its data holds the access token, user id and user type as
 * strings, and since there are no setters, other code can read these values but not change them.
 */
package com.draletro.laibiproject.model;

/**
 * Login answer: token, user id and user type ("1" = customer).
 */
public class LoginModel {
    public String code;
    public String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token, userId, userType;

        public String getAccess_token() {
            return access_token;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserType() {
            return userType;
        }
    }
}
