/*
 * Holds a token that can be read through getToken; there is no setter.
 */
package com.draletro.laibiproject.model;

/**
 * A stored user.
 */
public class User {
    private String token;

    public String getToken() {
        return token;
    }
}
