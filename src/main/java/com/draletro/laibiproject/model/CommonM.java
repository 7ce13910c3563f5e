package com.draletro.laibiproject.model;

/**
 * Answer without data.
 */
public class CommonM {
    public String code;
    public String message;
}
