package com.draletro.laibiproject.model;

/**
 * The mobile number the SMS code goes to.
 */
public class GetMobileModel {
    public String code;
    public String message;
    public String data;
}
